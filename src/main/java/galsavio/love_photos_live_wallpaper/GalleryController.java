/*
 * Builds a two-part photo browser inside the given ConstraintLayout: a horizontal strip of albums
 * pinned to the top, and a grid of near-square cells filling the rest. The constructor reads every
 * image from MediaStore once into albumNames and albumPhotos, which both adapters index by
 * position, and then restores scroll states the caller saved earlier. albumPosition is the shared
 * selection: the strip highlights it and the grid shows its photos. Thumbnails are decoded on a
 * two-thread pool and posted back to the main thread. release() should be called when the owner
 * goes away so that no further decoding is queued.
 */
package galsavio.love_photos_live_wallpaper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the device's photos inside the container: a row of albums (MediaStore buckets) above a
 * grid of the chosen album's photos, whose thumbnails are decoded off the UI thread.
 */
public class GalleryController {

    private static final int DEFAULT_SPAN_COUNT = 3;

    private final Activity activity;
    private final RecyclerView folderList;
    private final RecyclerView grid;
    /**
     * These are parallel lists: index i holds an album's display name and its photo URIs. Albums
     * appear in the order loadAlbums first met them.
     */
    private final List<String> albumNames = new ArrayList<>();
    private final List<List<Uri>> albumPhotos = new ArrayList<>();
    /**
     * Two background threads decode thumbnails; once this pool is shut down, binding starts no new
     * work.
     */
    private final ExecutorService thumbnailWork = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int spanCount;
    /**
     * Index into both album lists; the constructor sets it and taps on the album strip change it.
     */
    private int albumPosition;

    public GalleryController(ConstraintLayout container, Parcelable gridState,
                             Parcelable folderState, int albumPosition, int spanCount,
                             Activity activity) {
        this.activity = activity;
        // A span count of zero or less falls back to three columns.
        this.spanCount = spanCount > 0 ? spanCount : DEFAULT_SPAN_COUNT;
        // Albums must be loaded before the saved position is checked, because the check compares
        // it with the album count.
        loadAlbums();
        // A saved position at or past the end, for example after an album disappeared, falls back
        // to the first album.
        this.albumPosition = albumPosition < albumNames.size() ? albumPosition : 0;

        folderList = new RecyclerView(activity);
        // The generated ids let the grid's constraint refer to the album strip above it.
        folderList.setId(View.generateViewId());
        folderList.setLayoutManager(
                new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        folderList.setAdapter(new FolderAdapter());

        grid = new RecyclerView(activity);
        grid.setId(View.generateViewId());
        grid.setLayoutManager(new GridLayoutManager(activity, this.spanCount));
        grid.setAdapter(new PhotoAdapter());

        ConstraintLayout.LayoutParams folderParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        folderParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        // A height of 0 combined with top and bottom constraints stretches the grid from just
        // under the strip to the parent's bottom.
        ConstraintLayout.LayoutParams gridParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        gridParams.topToBottom = folderList.getId();
        gridParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        // Clearing first means that building again on the same container replaces the old lists
        // instead of stacking new ones under them.
        container.removeAllViews();
        container.addView(folderList, folderParams);
        container.addView(grid, gridParams);

        // Restoring the layout managers after the adapters are set brings back each list's scroll
        // position; a null state starts at the top.
        if (folderState != null) {
            folderList.getLayoutManager().onRestoreInstanceState(folderState);
        }
        if (gridState != null) {
            grid.getLayoutManager().onRestoreInstanceState(gridState);
        }
    }

    /** Groups the device's images by album, newest first. */
    private void loadAlbums() {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Maps a bucket id to its index in the album lists, so there is exactly one album entry
        // per bucket.
        Map<String, Integer> albumIndex = new LinkedHashMap<>();
        // Rows arrive newest first, so albums are ordered by their newest photo and each album's
        // photos run newest first.
        try (Cursor cursor = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor leaves both lists empty, and the adapters then show nothing.
            while (cursor != null && cursor.moveToNext()) {
                // Columns are read by their place in the projection: 0 is the row id, 1 the bucket
                // id and 2 the bucket's display name.
                String bucket = cursor.getString(1);
                Integer index = albumIndex.get(bucket);
                if (index == null) {
                    index = albumNames.size();
                    albumIndex.put(bucket, index);
                    albumNames.add(cursor.getString(2));
                    albumPhotos.add(new ArrayList<Uri>());
                }
                // Each photo becomes a content URI made of the images collection URI plus its row
                // id.
                albumPhotos.get(index).add(ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
        }
    }

    public Parcelable getGridState() {
        // These saved states are meant to come back as the constructor's gridState and folderState
        // when the screen is rebuilt.
        return grid.getLayoutManager().onSaveInstanceState();
    }

    public Parcelable getFolderState() {
        return folderList.getLayoutManager().onSaveInstanceState();
    }

    public int getAlbumPosition() {
        return albumPosition;
    }

    /** Stops the thumbnail work. */
    public void release() {
        // shutdownNow interrupts decodes already running, and onBindViewHolder checks isShutdown
        // so that nothing is queued afterwards.
        thumbnailWork.shutdownNow();
    }

    private List<Uri> photos() {
        // With no albums an empty list is returned, which keeps the grid at zero items instead of
        // reading past the end.
        return albumPhotos.isEmpty() ? new ArrayList<Uri>() : albumPhotos.get(albumPosition);
    }

    /** Decodes a thumbnail of about the given size, or returns null. */
    private Bitmap thumbnail(Uri uri, int size) {
        ContentResolver resolver = activity.getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image's dimensions and allocates no pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // The sample doubles while halving once more would still leave both sides at least
            // size. For example, a 200x200 photo with size 60 goes to 2, because 100 >= 60, then
            // stops, because 50 < 60. A size of 0 or less keeps full resolution.
            while (size > 0 && options.outWidth / (sample * 2) >= size
                    && options.outHeight / (sample * 2) >= size) {
                sample *= 2;
            }
            BitmapFactory.Options decode = new BitmapFactory.Options();
            decode.inSampleSize = sample;
            // The stream is opened a second time because the bounds pass has already consumed the
            // first one.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, decode);
            }
        } catch (Exception e) {
            // Any failure, such as a missing or unreadable file, yields null, and the cell simply
            // stays blank.
            return null;
        }
    }

    /**
     * One plain holder serves both adapters; each adapter casts itemView back to the view type it
     * created.
     */
    private static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    private class FolderAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(activity);
            view.setPadding(24, 24, 24, 24);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            TextView view = (TextView) holder.itemView;
            // The label shows the album name and its photo count, for example "Camera (2)". The
            // selected flag follows albumPosition.
            view.setText(albumNames.get(position) + " (" + albumPhotos.get(position).size() + ")");
            view.setSelected(position == albumPosition);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's position is read at click time rather than captured at bind
                    // time. Both adapters are then refreshed, because the highlight and the grid
                    // contents both depend on albumPosition, and the grid returns to its top.
                    albumPosition = holder.getAdapterPosition();
                    folderList.getAdapter().notifyDataSetChanged();
                    grid.getAdapter().notifyDataSetChanged();
                    grid.scrollToPosition(0);
                }
            });
        }

        @Override
        public int getItemCount() {
            return albumNames.size();
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter<Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(activity);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    activity.getResources().getDisplayMetrics().widthPixels / spanCount));
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final ImageView view = (ImageView) holder.itemView;
            final Uri uri = photos().get(position);
            // The cell height is also the target size passed to the thumbnail decoder.
            final int size = view.getLayoutParams().height;
            // The tag records which photo this recycled view now shows, so a late result for an
            // older photo can be dropped when it arrives.
            view.setTag(uri);
            // Clearing the old image keeps a recycled cell from showing another photo while the
            // new one decodes.
            view.setImageDrawable(null);
            // After release() the cell is still cleared but no task is submitted, since a
            // shut-down executor rejects new tasks.
            if (thumbnailWork.isShutdown()) {
                return;
            }
            thumbnailWork.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = thumbnail(uri, size);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The bitmap is applied only if the view has not been rebound to
                            // another photo in the meantime; a null result leaves the cell empty.
                            if (uri.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            return photos().size();
        }
    }
}
