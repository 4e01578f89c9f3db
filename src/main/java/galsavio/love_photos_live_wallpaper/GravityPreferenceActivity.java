/*
 * Builds a wallpaper settings screen where three checkboxes pick a mode (love symbols, one photo,
 * two photos), and each change adds or removes the matching preferences in three categories.
 * Choosing a photo runs a chain of activity results: the camera or gallery fills a temp file, the
 * crop screen is opened on that file, and the cropped file is decoded into a static bitmap whose
 * path is saved under "img_path" or "img_path1". The static bitmaps, the paths and defaultPrefs
 * are shared with the static applyShape helpers and across instances. onCreate must run before any
 * result arrives, because it sets defaultPrefs and the temp files.
 */
package galsavio.love_photos_live_wallpaper;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import galsavio.love_photos_live_wallpaper.ads.NativeAdManager;
import galsavio.love_photos_live_wallpaper.network.ConnectionChecker;

import com.google.android.gms.ads.formats.NativeAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GravityPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * Scratch paint that each crop helper rebuilds on every call. After circleCrop, squareCrop or
     * ovalCrop it points to the caller's paint object, not to a fresh one.
     */
    private static Paint maskPaint;
    /**
     * Holds a BitmapShader over the photo of the most recent crop call. Each helper replaces it
     * before drawing.
     */
    private static Paint shaderPaint;
    private PreferenceScreen preferenceScreen;
    /**
     * Static, but assigned only in onCreate. It is added to optionsCategory when an image mode is
     * active or a cropped image decodes, and removed in love mode.
     */
    private static ListPreference shapesPreference;
    /**
     * The summary lines of these three list preferences are rebuilt from their stored index
     * strings by the matching update*Summary method.
     */
    private ListPreference backgroundPreference;
    private ListPreference quantityPreference;
    private ListPreference symbolsPreference;
    /**
     * Clicks on this preference open the share chooser through onPreferenceClick; onCreate sets
     * its imageResource.
     */
    private MyImagePreference sharingPreference;

    /**
     * The mode checkboxes, stored under "love", "i1" and "i2". onCreate and
     * onSharedPreferenceChanged uncheck the other two when one is checked, and re-check a box when
     * unchecking it would leave no mode set.
     */
    private CheckBoxPreference lovePreference, singleImagePreference, doubleImagePreference;
    private Preference firstImagePreference, secondImagePreference;
    /**
     * Cached copies of the three mode flags. They are read in onCreate and refreshed per key in
     * onSharedPreferenceChanged; onBackPressed relies on them to decide whether leaving is
     * allowed.
     */
    boolean loveEnabled, singleImageEnabled, doubleImageEnabled ;
    /**
     * Categories whose children are added and removed to show only the settings of the current
     * mode.
     */
    private PreferenceCategory loveSymbolsCategory,singleCategory,optionsCategory;

    /**
     * Order matters: the pick dialogs treat list index 0 as the camera and any other index as the
     * gallery.
     */
    final String[] imageSourceOptions = new String[] {
            "Take from camera",
            "Select from gallery"};
    /**
     * Set in onCreate to "temp_photo.jpg" in external storage when it is mounted, otherwise in the
     * app files directory. The camera writes here, gallery picks are copied here, and the crop
     * screen is given this path.
     */
    private File firstTempFile;
    /**
     * Same as firstTempFile but for the second image, named "temp1_photo.jpg".
     */
    private File secondTempFile;
    /**
     * Static, so the values outlive the activity. The saved* pair is read from default preferences
     * in onCreate, while the other pair is set when a crop result comes back.
     */
    public static String firstImagePath,secondImagePath,savedFirstImagePath,savedSecondImagePath;
    /**
     * Static bitmaps that survive new instances. onCreate decodes a saved path only while the
     * matching bitmap is still null. resultBitmap holds the last output of applyShape.
     */
    public static Bitmap firstBitmap,resultBitmap,secondBitmap;
    /**
     * Colour pickers stored under "color" and "color1". They are shown in the one-image and
     * two-image modes.
     */
    private ColorPickerPreference colorPreference,secondColorPreference;

    /**
     * Assigned in onCreate and read by onActivityResult cases 2 and 6, so a crop result can only
     * be stored after onCreate has run.
     */
    static SharedPreferences defaultPrefs ;

    /**
     * Editor reused for each save of an image path; a new one is taken from defaultPrefs every
     * time.
     */
    SharedPreferences.Editor editor;

    /**
     * Holds the last preloaded native ad if one exists, otherwise the ad that onCreate starts
     * loading.
     */
    private NativeAd nativeAd=null;




    /**
     * Turns a numeric shape string into a framed bitmap: 0 circle, 1 square, 2 oval, 3 heart, 4
     * star, 5 border. For example, the default "3" from onCreate selects heartCrop. A value
     * outside 0 to 5 assigns nothing, so the return is the previous call's result, or null on the
     * first call.
     */
    public static Bitmap applyShape(String shape,Bitmap photo,Paint paint)
    {

        // Integer.parseInt throws NumberFormatException for null or non-numeric text; nothing here
        // catches it.
        switch(Integer.parseInt(shape)){
            case 0:
                resultBitmap =  circleCrop(photo,paint);
                break;
            case 1:
                resultBitmap = squareCrop(photo,paint);
                break;
            case 2:
                resultBitmap = ovalCrop(photo,paint);

                break;
            case 3:
                resultBitmap =  heartCrop(photo,paint);
                break;
            case 4:
                resultBitmap =  starCrop(photo,paint);
                break;

            case 5:
                resultBitmap = borderCrop(photo,paint);
                break;
        }

        if (resultBitmap != null){
            return resultBitmap;
        }
        return null;


    }

    /**
     * Crops the photo to a heart framed in paint's color. The result has the same size as the
     * source.
     */
    private static Bitmap heartCrop(Bitmap photo,Paint paint){
        // The paths below use fixed coordinates in a 320 by 320 space, which matches the outputX
        // and outputY sent to the crop screen. On a photo of any other size the heart is not
        // rescaled: a larger photo shows it in the top-left 320 square, and a smaller one clips
        // it.
        int w=photo.getWidth(), h=photo.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        Canvas canvas = new Canvas(bitmap);

        // Clears the new bitmap to fully transparent, so every pixel outside the outer heart stays
        // see-through in the result.
        canvas.drawARGB(0, 0, 0, 0);



        maskPaint.setStyle(Paint.Style.FILL);

        // Outer outline; the band between it and photoPath becomes the frame. For example, the top
        // notch sits at y 64 outside and y 80 inside, and the left side at y 72 runs from x 8 to x
        // 18, so the frame is about 10 to 16 px wide.
        Path maskPath = new Path();

        // Inner outline; only the photo inside it stays visible.
        Path photoPath = new Path();

        photoPath.moveTo(160, 80);

        maskPath.moveTo(160, 64);

        photoPath.cubicTo(120, 15, 95, 15, 60, 25);

        maskPath.cubicTo(120, 5, 95, 5, 60, 15);

        photoPath.cubicTo(32, 38, 16, 58, 18, 72);

        maskPath.cubicTo(32, 28, 16, 48, 8, 72);

        photoPath.cubicTo(10, 96, 15, 120, 15, 120);

        maskPath.cubicTo(0, 96, 5, 120, 5, 120);

        photoPath.cubicTo(23, 160, 85, 215, 115, 235);

        maskPath.cubicTo(13, 160, 85, 225, 115, 245);

        photoPath.cubicTo(135, 255, 152, 275, 160, 290);

        maskPath.cubicTo(135, 265, 152, 285, 160, 300);

        photoPath.cubicTo(158, 285, 175, 265, 195, 245);

        maskPath.cubicTo(168, 285, 185, 265, 205, 245);

        photoPath.cubicTo(225, 225, 297, 160, 305, 120);

        maskPath.cubicTo(235, 225, 307, 160, 315, 120);

        photoPath.cubicTo(305, 120, 310, 96, 302, 72);

        maskPath.cubicTo(315, 120, 320, 96, 312, 72);

        photoPath.cubicTo(294, 48, 288, 38, 260, 25);

        maskPath.cubicTo(304, 48, 288, 28, 260, 15);

        photoPath.cubicTo(225, 15, 200, 15, 160, 80);

        maskPath.cubicTo(225, 5, 200, 5, 160, 64);

        // From here on, every draw is limited to the outer heart.
        canvas.clipPath(maskPath);

        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Shader shader = new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setShader(shader);
        canvas.clipPath(maskPath);
        // Draws the photo through the shader paint inside the outer heart.
        canvas.drawBitmap(photo, new Rect(0, 0, w , h ), new Rect(0,0, w , h ), shaderPaint);

        // drawColor fills the whole current clip, which is the outer heart, with the frame colour
        // on top of the photo just drawn.
        canvas.drawColor(paint.getColor());
        // clipPath intersects with the current clip, so the final photo draw only touches the
        // inner heart and leaves the frame band in the paint colour.
        canvas.clipPath(photoPath);
        // maskPaint carries SRC_IN, so the photo shows only where the color fill
        // left alpha. A fully transparent color therefore hides the photo as well.
        canvas.drawBitmap(photo, new Rect(0, 0, w , h ), new Rect(0, 0, w , h ), maskPaint);



        return bitmap;


    }
    /**
     * Crops the photo to a star framed in paint's color, using the same mask, fill and clip sequence
     * as heartCrop.
     */
    private static Bitmap starCrop(Bitmap photo,Paint paint){



        // Like heartCrop, the star coordinates assume a 320 by 320 photo. The outer star reaches
        // the bitmap edges, for example the top tip at (160, 0), while the inner star tip sits 15
        // px lower at (160, 15).
        int w=photo.getWidth(), h=photo.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawARGB(0, 0, 0, 0);



        maskPaint.setStyle(Paint.Style.FILL);

        Path maskPath = new Path();

        Path photoPath = new Path();

        // Inner star, inset by about 15 px at the side tips: 15 against 0 on the left, 305 against
        // 320 on the right.
        photoPath.moveTo(160, 15);

        // Outer star; the gap between its edges and the inner star becomes the coloured frame.
        maskPath.moveTo(160, 0);

        photoPath.lineTo(100, 95);

        maskPath.lineTo(100, 80);

        photoPath.lineTo(15, 95);

        maskPath.lineTo(0, 80);

        photoPath.lineTo(65, 160);

        maskPath.lineTo(50, 160);

        photoPath.lineTo(15, 225);

        maskPath.lineTo(0, 240);

        photoPath.lineTo(100, 225);

        maskPath.lineTo(100, 240);

        photoPath.lineTo(160, 305);

        maskPath.lineTo(160, 320);

        photoPath.lineTo(220, 225);

        maskPath.lineTo(220, 240);

        photoPath.lineTo(305, 225);

        maskPath.lineTo(320, 240);

        photoPath.lineTo(255, 160);

        maskPath.lineTo(270, 160);

        photoPath.lineTo(305, 95);

        maskPath.lineTo(320, 80);

        photoPath.lineTo(220, 95);

        maskPath.lineTo(220, 80);

        photoPath.lineTo(160, 15);

        maskPath.lineTo(160, 0);

        photoPath.lineTo(160, 15);

        maskPath.lineTo(160, 0);

        // Limits the photo and the colour fill to the outer star.
        canvas.clipPath(maskPath);

        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Shader shader = new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setShader(shader);
        canvas.clipPath(maskPath);
        canvas.drawBitmap(photo, new Rect(0, 0, w , h ), new Rect(0,0, w , h ), shaderPaint);

        // Fills the outer star with the frame colour over the photo drawn just before.
        canvas.drawColor(paint.getColor());
        // Narrows the clip to the inner star so the photo is drawn only there, leaving a coloured
        // band along the star edges.
        canvas.clipPath(photoPath);
        canvas.drawBitmap(photo, new Rect(0, 0, w , h ), new Rect(0, 0, w , h ), maskPaint);



        return bitmap;


    }
    /**
     * Frames the photo in a square border of paint's color.
     */
    private static Bitmap borderCrop(Bitmap photo,Paint paint){

        // Both squares assume a 320 by 320 photo: the outer one spans 0 to 320 and the inner one
        // 10 to 310, which gives a 10 px border on every side.
        int w=photo.getWidth(), h=photo.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawARGB(0, 0, 0, 0);



        maskPaint.setStyle(Paint.Style.FILL);

        Path maskPath = new Path();

        Path photoPath = new Path();

        photoPath.moveTo(10, 10);

        maskPath.moveTo(0, 0);

        photoPath.lineTo(10, 310);

        maskPath.lineTo(0, 320);

        photoPath.lineTo(310, 310);

        maskPath.lineTo(320, 320);

        photoPath.lineTo(310, 10);

        maskPath.lineTo(320, 0);

        photoPath.lineTo(10, 10);

        maskPath.lineTo(0, 0);


        // The outer square covers the whole of a 320 photo, so this clip only matters for larger
        // photos.
        canvas.clipPath(maskPath);

        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Shader shader = new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setShader(shader);
        canvas.clipPath(maskPath);
        canvas.drawBitmap(photo, new Rect(0, 0, w , h ), new Rect(0,0, w , h ), shaderPaint);

        // Fills the outer square with the frame colour; the photo is then redrawn inside the inner
        // square by the clip and draw that follow.
        canvas.drawColor(paint.getColor());
        canvas.clipPath(photoPath);
        canvas.drawBitmap(photo, new Rect(0, 0, w , h ), new Rect(0, 0, w , h ), maskPaint);



        return bitmap;


    }
    /**
     * Draws the photo into a circle centred in a bitmap of the same size, then draws a second circle
     * with the caller's paint.
     */
    private static Bitmap circleCrop(Bitmap photo,Paint paint){

        int w=photo.getWidth(), h=photo.getHeight();

        // Uses the shorter half-side so the circle fits the bitmap. For a 320 by 320 photo the
        // radius is 160, the photo circle is 151 and the paint circle is 155.
        int radius = Math.min(h / 2, w / 2);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawARGB(0, 0, 0, 0);



        maskPaint.setStyle(Paint.Style.FILL);



        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Shader shader = new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setShader(shader);
        // The shader takes photo pixels at the same coordinates, so the circle shows the centre
        // region of the photo without scaling.
        canvas.drawCircle(w / 2, h / 2, radius - 9, shaderPaint);

        // the ring around the image is drawn with the caller's paint
        maskPaint = paint;
        // Drawn after the photo and 4 px larger. The photo stays visible only when the caller's
        // paint is not an opaque fill, for example a stroke.
        canvas.drawCircle(w / 2, h / 2, radius - 5, maskPaint);



        return bitmap;

    }
    /**
     * Draws the same centred-circle style as circleCrop, but on a canvas 8 px wider and 32 px
     * shorter than the photo. For 320 by 320, the radius is min(160, 140) = 140, the bitmap is 328
     * by 288 with its centre at (160, 140), and the circles are 131 and 135. The photo height must
     * exceed 32 or createBitmap gets a height of zero or less and throws.
     */
    private static Bitmap squareCrop(Bitmap photo,Paint paint){
        int w=photo.getWidth(), h=photo.getHeight();

        int radius = Math.min(w / 2, (h-40) / 2);
        Bitmap bitmap = Bitmap.createBitmap(w+8, (h-40)+8, Bitmap.Config.ARGB_8888);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawARGB(0, 0, 0, 0);



        maskPaint.setStyle(Paint.Style.FILL);



        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Shader shader = new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setShader(shader);
        // The shader uses photo coordinates unchanged, so this circle shows photo rows from about
        // 9 to 271 of a 320 tall photo.
        canvas.drawCircle(w / 2, (h-40) / 2, radius - 9, shaderPaint);

        maskPaint = paint;
        // As in circleCrop, this second circle is drawn with the caller's paint over the photo
        // circle.
        canvas.drawCircle(w / 2, (h-40) / 2, radius - 5, maskPaint);

        return bitmap;
    }
    /**
     * Mirror of squareCrop with the 40 px taken from the width. A 320 by 320 photo gives radius
     * min(140, 160) = 140, a 288 by 328 bitmap centred at (140, 160), and circles of 131 and 135.
     * The photo width must exceed 32 or createBitmap throws.
     */
    private static Bitmap ovalCrop(Bitmap photo,Paint paint){
        int w=photo.getWidth(), h=photo.getHeight();

        int radius = Math.min((w-40) / 2, (h) / 2);
        Bitmap bitmap = Bitmap.createBitmap((w-40)+8, (h)+8, Bitmap.Config.ARGB_8888);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawARGB(0, 0, 0, 0);



        maskPaint.setStyle(Paint.Style.FILL);



        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Shader shader = new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setShader(shader);
        canvas.drawCircle((w-40) / 2, (h) / 2, radius - 9, shaderPaint);

        maskPaint = paint;
        canvas.drawCircle((w-40) / 2, (h) / 2, radius - 5, maskPaint);

        return bitmap;
    }

    /**
     * Offers camera or gallery for the first image. The camera path ends in onActivityResult with
     * request code 5 and the gallery path with code 4; both then lead to cropFirstImage.
     */
    private void pickFirstImage()
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item, imageSourceOptions);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Select Image");
        builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int item ) {
                // Index 0 is "Take from camera" in imageSourceOptions.
                if (item == 0) {

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    try {

                        Uri mImageCaptureUri = null;
                        String state = Environment.getExternalStorageState();
                        // The capture target depends on storage. When mounted, the camera writes
                        // into firstTempFile: through a FileProvider URI on API levels above 22,
                        // because plain file URIs cannot be handed to other apps there, and as a
                        // file URI on older levels. When not mounted, it writes to the internal
                        // content provider URI.
                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                                mImageCaptureUri = FileProvider.getUriForFile(GravityPreferenceActivity.this, getString(R.string.provider), firstTempFile);
                            else
                                mImageCaptureUri = Uri.fromFile(firstTempFile);


                        } else {
                            mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                mImageCaptureUri);
                        // Asks the camera app to also return the image data in the result.
                        intent.putExtra("return-data", true);

                        startActivityForResult(intent, 5);
                    } catch (ActivityNotFoundException e) {
                        Log.d("MainActivity", "cannot take picture", e);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 4);

                }
            }
        } );

        final AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Same flow as pickFirstImage but for secondTempFile: the camera returns with code 3 and the
     * gallery with code 1, and both lead to cropSecondImage.
     */
    private void pickSecondImage()
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item, imageSourceOptions);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Select Image");
        builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int item ) {
                if (item == 0) {

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    try {

                        Uri mImageCaptureUri = null;
                        String state = Environment.getExternalStorageState();
                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                                mImageCaptureUri = FileProvider.getUriForFile(GravityPreferenceActivity.this, getString(R.string.provider), secondTempFile);
                            else
                                mImageCaptureUri = Uri.fromFile(secondTempFile);

                        } else {
                            mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                mImageCaptureUri);
                        intent.putExtra("return-data", true);

                        startActivityForResult(intent, 3);
                    } catch (ActivityNotFoundException e) {
                        Log.d("MainActivity", "cannot take picture", e);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1);

                }
            }
        } );

        final AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; empty input writes nothing. Neither stream
     * is closed here, so the caller owns both, as the try-with-resources blocks in
     * onActivityResult do.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result does nothing, so the bitmaps and paths from earlier picks
        // stay as they were.
        if (resultCode == RESULT_OK) {


            // Request codes pair up into two chains. For the first image, 4 (gallery) and 5
            // (camera) lead to cropFirstImage and then to 6. For the second image, 1 (gallery) and
            // 3 (camera) lead to cropSecondImage and then to 2.
            switch (requestCode)

            {

                case 1:
                    try
                    {
                        // data is the picker's result intent; a missing intent or URI throws
                        // inside the try, and it is logged by the catch below.
                        Uri imageUri = data.getData();

                        // Both streams close even when the copy fails.
                        try (InputStream fis = getContentResolver().openInputStream(imageUri);
                             FileOutputStream fos = new FileOutputStream(secondTempFile)) {
                            copyStream(fis, fos);
                        }

                        System.out.println("Crop second image");

                        // Runs only after the copy finished; any exception skips the crop, so no
                        // crop result follows.
                        cropSecondImage();
                    }

                    catch (Exception e)
                    {
                        Log.e("MainActivity", "Error while creating temp file", e);
                    }
                    break;
                case 3:

                    // The camera already wrote secondTempFile through EXTRA_OUTPUT, so the crop
                    // can start on it directly.
                    cropSecondImage();

                    break;
                case 2:

                    // The extra only signals that cropping produced something; the image itself is
                    // then read from secondTempFile.
                    String secondCropPath =data.getStringExtra("image-path");

                    if(secondCropPath!=null)
                    {
                        secondImagePath = secondTempFile.getPath();
                        // decodeFile returns null for a missing or unreadable file, which replaces
                        // any earlier second bitmap.
                        secondBitmap = BitmapFactory.decodeFile(secondImagePath);
                        editor = defaultPrefs.edit();
                        // Stored under "img_path1" with apply, which writes asynchronously.
                        // onCreate reads this key back in two-image mode.
                        editor.putString("img_path1",secondImagePath);
                        editor.apply();


                        // The shapes option appears once at least one image has decoded.
                        if(secondBitmap!=null)
                            optionsCategory.addPreference(shapesPreference);

                    }
                    break;

                case 4:


                    try
                    {
                        Uri imageUri = data.getData();

                        // Both streams close even when the copy fails.
                        try (InputStream fis = getContentResolver().openInputStream(imageUri);
                             FileOutputStream fos = new FileOutputStream(firstTempFile)) {
                            copyStream(fis, fos);
                        }

                        System.out.println("Crop first image");

                        // Same as case 1 but for the first image and firstTempFile.
                        cropFirstImage();
                    }

                    catch (Exception e)
                    {
                        Log.e("MainActivity", "Error while creating temp file", e);
                    }
                    break;


                case 5:


                    // The camera wrote firstTempFile directly, so cropping starts without a copy.
                    cropFirstImage();

                    break;

                case 6:


                    String firstCropPath =data.getStringExtra("image-path");

                    if(firstCropPath!=null)
                    {
                        // The saved path is always the fixed temp file path, so each new pick
                        // overwrites the file that "img_path" points to.
                        firstImagePath = firstTempFile.getPath();
                        firstBitmap = BitmapFactory.decodeFile(firstImagePath);
                        editor = defaultPrefs.edit();
                        editor.putString("img_path",firstImagePath);
                        // Unlike case 2, this uses commit, which writes synchronously on the
                        // calling thread.
                        editor.commit();

                        if(firstBitmap!=null)
                            optionsCategory.addPreference(shapesPreference);

                    }
                    break;

            }
        }


    }

    /**
     * Opens the crop screen on firstTempFile with a square 2:2 aspect and a 320 by 320 output, the
     * size the shape paths in heartCrop, starCrop and borderCrop are drawn for. The result returns
     * with code 6.
     */
    private void cropFirstImage() {
        Intent intent = new Intent(GravityPreferenceActivity.this, CropImage.class);
        intent.putExtra("image-path", firstTempFile.getPath());
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 2);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);

        startActivityForResult(intent, 6);
    }

    /**
     * Same as cropFirstImage for secondTempFile; the result returns with code 2.
     */
    private void cropSecondImage() {
        Intent intent = new Intent(GravityPreferenceActivity.this, CropImage.class);
        intent.putExtra("image-path", secondTempFile.getPath());
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 2);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);

        startActivityForResult(intent, 2);
    }

    @Override
    public void onBackPressed() {
        // Back only leaves when the current mode has its images. Each dialog branch returns
        // without calling super, so the activity stays open. In two-image mode the both-missing
        // case is checked first. For example, with the first bitmap set and the second null, the
        // third branch asks for the second image.
        if(singleImageEnabled && firstBitmap == null)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(GravityPreferenceActivity.this).create();

            // Setting Dialog Title
            alertDialog.setTitle("Selection");

            // Setting Dialog Message
            alertDialog.setMessage("Please select image from gallery");

            // Setting OK Button
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            // Setting Icon to Dialog
            alertDialog.setIcon(R.mipmap.love_photos_live_wallpaper_project_icon);


            // Showing Alert Message
            alertDialog.show();
        }

        else if(doubleImageEnabled && firstBitmap == null && secondBitmap == null)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(GravityPreferenceActivity.this).create();

            // Setting Dialog Title
            alertDialog.setTitle("Selection");

            // Setting Dialog Message
            alertDialog.setMessage("Please select two images from gallery");

            // Setting OK Button
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            // Setting Icon to Dialog
            alertDialog.setIcon(R.mipmap.love_photos_live_wallpaper_project_icon);


            // Showing Alert Message
            alertDialog.show();
        }

        else if(doubleImageEnabled && secondBitmap == null)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(GravityPreferenceActivity.this).create();

            // Setting Dialog Title
            alertDialog.setTitle("Selection");

            // Setting Dialog Message
            alertDialog.setMessage("Please select Second image from gallery");

            // Setting OK Button
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            // Setting Icon to Dialog
            alertDialog.setIcon(R.mipmap.love_photos_live_wallpaper_project_icon);


            // Showing Alert Message
            alertDialog.show();
        }

        else if(doubleImageEnabled && firstBitmap == null)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(GravityPreferenceActivity.this).create();

            // Setting Dialog Title
            alertDialog.setTitle("Selection");

            // Setting Dialog Message
            alertDialog.setMessage("Please select first image from gallery");

            // Setting OK Button
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            // Setting Icon to Dialog
            alertDialog.setIcon(R.mipmap.love_photos_live_wallpaper_project_icon);


            // Showing Alert Message
            alertDialog.show();
        }
        else
            super.onBackPressed();


    }

    /**
     * Joins the prefix and content share strings and sends them as plain text through a chooser
     * titled with this activity's title.
     */
    private void shareApp() {
        String shareSubject = getString(R.string.share_title);
        String shareText = getString(R.string.share_text_prefix);
        shareText += getString(R.string.share_text_content);

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(intent, getTitle()));
    }


    /**
     * Maps "0" to "4" to shape_1 through shape_5; any other string, including "5" (the border
     * shape in applyShape), falls to shape_6. A switch on a null String throws
     * NullPointerException.
     */
    private void updateShapesSummary( String index) {
        String value;
        switch (index) {
            case "0":
                value = getString(R.string.shape_1);
                break;
            case "1":
                value = getString(R.string.shape_2);
                break;
            case "2":
                value = getString(R.string.shape_3);
                break;
            case "3":
                value = getString(R.string.shape_4);
                break;
            case "4":
                value = getString(R.string.shape_5);
                break;
            default:
                value = getString(R.string.shape_6);
                break;
        }
        shapesPreference.setSummary(getString(R.string.shapes_summary_prefix) + ": " + value);
    }

    /**
     * Index strings "0" to "3" map to symbol_1 through symbol_4, and everything else to symbol_5.
     */
    private void updateSymbolsSummary( String index) {
        String value;
        switch (index) {
            case "0":
                value = getString(R.string.symbol_1);
                break;
            case "1":
                value = getString(R.string.symbol_2);
                break;
            case "2":
                value = getString(R.string.symbol_3);
                break;
            case "3":
                value = getString(R.string.symbol_4);
                break;
            default:
                value = getString(R.string.symbol_5);
                break;
        }
        symbolsPreference.setSummary(getString(R.string.symbols_summary_prefix) + ": " + value);
    }

    /**
     * "0" shows few, "1" middle, and any other index large.
     */
    private void updateQuantitySummary( String index) {
        String value;
        switch (index) {
            case "0":
                value = getString(R.string.few);
                break;
            case "1":
                value = getString(R.string.middle);
                break;
            default:
                value = getString(R.string.large);
                break;
        }
        quantityPreference.setSummary(getString(R.string.quantity_summary_prefix) + ": " + value);
    }

    /**
     * Handles indexes "0" to "7". An unknown index keeps value empty, so the summary ends in ": "
     * with nothing after it.
     */
    private void updateBackgroundSummary( String index) {
        String value="";
        switch (index) {
            case "0":
                value = getString(R.string.background_1);
                break;
            case "1":
                value = getString(R.string.background_2);
                break;
            case "2":
                value = getString(R.string.background_3);
                break;
            case "3":
                value = getString(R.string.background_4);
                break;
            case "4":
                value = getString(R.string.background_5);
                break;
            case "5":
                value = getString(R.string.background_6);
                break;
            case "6":
                value = getString(R.string.background_7);
                break;
            case "7":
                value = getString(R.string.background_8);
                break;
            default:
                break;
        }
        backgroundPreference.setSummary(getString(R.string.backgrounds_summary_prefix) + ": " + value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // The preferences are inflated before setContentView. PreferenceActivity then binds them
        // to the layout's list, which must have the android list id.
        addPreferencesFromResource(R.xml.prefs);
        setContentView(R.layout.preference_main);


        final FrameLayout frameLayout =
                findViewById(R.id.popup_adplaceholder);

        final RelativeLayout ad_lay = findViewById(R.id.ad_lay);
        final TextView loading = findViewById(R.id.loading);

        final NativeAdManager nativeAdManager = NativeAdManager.getInstance();

        // Reuses the most recently added preloaded ad, the last entry in the list, when one
        // exists.
        if( NativeAdManager.nativeAds != null && NativeAdManager.nativeAds.size() > 0  ) {

            nativeAd =  NativeAdManager.nativeAds.get(NativeAdManager.nativeAds.size() - 1);
        }

        if(nativeAd != null) {

            if(ad_lay.getVisibility() == View.GONE)
                ad_lay.setVisibility(View.VISIBLE);
            nativeAdManager.populateAd(getApplicationContext(), frameLayout, loading, nativeAd);

        }
        else if(ConnectionChecker.isConnected(getApplicationContext())) {
            if(ad_lay.getVisibility() == View.GONE)
                ad_lay.setVisibility(View.VISIBLE);
            nativeAd = nativeAdManager.loadAd(getApplicationContext(), frameLayout, loading);
        }else{
            ad_lay.setVisibility(View.GONE);
        }









        preferenceScreen = getPreferenceScreen();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered before the mode checkboxes are adjusted below. Any setChecked that changes a
        // stored value therefore calls onSharedPreferenceChanged during onCreate. The listener is
        // unregistered in onDestroy.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        shapesPreference = (ListPreference) findPreference("shapes");
        backgroundPreference = (ListPreference) findPreference("background");
        quantityPreference = (ListPreference) findPreference("quantity");
        symbolsPreference = (ListPreference) findPreference("symbols");
        firstImagePreference = findPreference("Image1");
        secondImagePreference = findPreference("Image2");
       colorPreference = (ColorPickerPreference) findPreference("color");
        secondColorPreference = (ColorPickerPreference) findPreference("color1");
        lovePreference = (CheckBoxPreference) findPreference("love");
        singleImagePreference = (CheckBoxPreference) findPreference("i1");
        doubleImagePreference = (CheckBoxPreference) findPreference("i2");

        // Defaults: love mode on, both image modes off.
        loveEnabled          = sharedPreferences.getBoolean("love",true);
        singleImageEnabled   = sharedPreferences.getBoolean("i1",false);
        doubleImageEnabled   = sharedPreferences.getBoolean("i2",false);

        // The defaults here ("3", "0", "1", "0") must match those in the preference XML for the
        // summaries to show the right item. "3" selects heartCrop in applyShape.
        String shapesValue = sharedPreferences.getString("shapes", "3");
        String backgroundValue = sharedPreferences.getString("background", "0");
        String quantityValue = sharedPreferences.getString("quantity", "1");
        String symbolsValue = sharedPreferences.getString("symbols", "0");
        updateShapesSummary(shapesValue);

        updateQuantitySummary(quantityValue);
        updateBackgroundSummary(backgroundValue);
        updateSymbolsSummary(symbolsValue);

        sharingPreference = (MyImagePreference) findPreference("sharing");

        sharingPreference.setOnPreferenceClickListener(this);

        sharingPreference.imageResource = R.drawable.share;

        loveSymbolsCategory = (PreferenceCategory) findPreference("lovesymbols");
        singleCategory = (PreferenceCategory) findPreference("single");
        optionsCategory = (PreferenceCategory) findPreference("options");


        final ListView listView = getListView().findViewById(android.R.id.list);
        final LinearLayout mainLayout = findViewById(R.id.main_layout);
        final FrameLayout contentFrame = findViewById(R.id.content_frame);
        // After the first layout pass, and a further one-second delay, contentFrame is set tall
        // enough for every row. For example, 10 rows of 120 px with a 2 px divider give 1200 + 2 *
        // 10 = 1220 px, since one divider is counted per row.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Wait until everything is measured
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listView.getAdapter() != null) {
                            int totalHeight = 0;
                            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                                View listItem = listView.getAdapter().getView(i, null, listView);
                                // measure(0, 0) passes UNSPECIFIED specs for both axes, so each
                                // row reports its natural height.
                                listItem.measure(0, 0);
                                totalHeight += listItem.getMeasuredHeight();
                            }
                            ViewGroup.LayoutParams params = contentFrame.getLayoutParams();
                            params.height = totalHeight
                                    + (listView.getDividerHeight() * (listView.getAdapter().getCount()));
                            contentFrame.setLayoutParams(params);
                        }
                    }
                }, 1000);

                // Removed inside its first callback so the sizing runs once per onCreate.
                mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });


        // First pass over the mode: love hides every image-related preference, and the image modes
        // show their pickers, colours and shapes. If nothing is checked, love is switched on.
        if (loveEnabled)
        {
                singleImagePreference.setChecked(false);
                doubleImagePreference.setChecked(false);

                singleCategory.removePreference(firstImagePreference);
                singleCategory.removePreference(secondImagePreference);

                optionsCategory.removePreference(colorPreference);
                optionsCategory.removePreference(secondColorPreference);
                optionsCategory.removePreference(shapesPreference);
        }

        else if(singleImagePreference.isChecked())
        {

                loveSymbolsCategory.removePreference(symbolsPreference);
                singleCategory.addPreference(firstImagePreference);
                optionsCategory.addPreference(colorPreference);
                optionsCategory.addPreference(shapesPreference);

        }
        else if(doubleImagePreference.isChecked())
        {

            loveSymbolsCategory.removePreference(symbolsPreference);
                singleCategory.addPreference(firstImagePreference);
                optionsCategory.addPreference(colorPreference);
                singleCategory.addPreference(secondImagePreference);
                optionsCategory.addPreference(secondColorPreference);
                optionsCategory.addPreference(shapesPreference);


        }
        else
        {
                // Persisting this change triggers the "love" case of onSharedPreferenceChanged.
                lovePreference.setChecked(true);
        }

        // The same default preferences instance as sharedPreferences above, kept in a static field
        // for use in onActivityResult.
        defaultPrefs  = PreferenceManager.getDefaultSharedPreferences(this);

        // One-image mode decodes the saved first path only if no static bitmap survived from an
        // earlier instance, then prompts when there is still no image.
        if(singleImageEnabled)
        {
            savedFirstImagePath = defaultPrefs.getString("img_path",null);
            if((savedFirstImagePath != null)&&(firstBitmap == null))
            {
                firstBitmap =  BitmapFactory.decodeFile(savedFirstImagePath);

            }
            if(firstBitmap == null)
            {
                AlertDialog alertDialog = new AlertDialog.Builder(GravityPreferenceActivity.this).create();

            // Setting Dialog Title
            alertDialog.setTitle("Selection");

            // Setting Dialog Message
            alertDialog.setMessage("Please select image from gallery");

            // Setting OK Button
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            // Setting Icon to Dialog
            alertDialog.setIcon(R.mipmap.love_photos_live_wallpaper_project_icon);


            // Showing Alert Message
            alertDialog.show();

            }
            if (lovePreference.isChecked())
            {
                // Unchecking love stores false and fires the "love" case of the listener.
                lovePreference.setChecked(false);
                loveSymbolsCategory.removePreference(symbolsPreference);
                singleCategory.addPreference(firstImagePreference);
                optionsCategory.addPreference(colorPreference);
                optionsCategory.addPreference(shapesPreference);
            }
            if(doubleImagePreference.isChecked())
            {
                // Leaves two-image mode; its second picker and second colour are hidden.
                doubleImagePreference.setChecked(false);
            singleCategory.removePreference(secondImagePreference);
            optionsCategory.removePreference(secondColorPreference);
            }

        }
        else
        {
            if (lovePreference.isChecked())
            {

                loveSymbolsCategory.addPreference(symbolsPreference);
                singleCategory.removePreference(firstImagePreference);
                optionsCategory.removePreference(colorPreference);
                optionsCategory.removePreference(shapesPreference);

            }
            else if(doubleImagePreference.isChecked())
            {

                singleCategory.addPreference(secondImagePreference);
                optionsCategory.addPreference(secondColorPreference);

            }
            else
            {
                // With every mode unchecked, one-image mode is checked again so a mode stays
                // selected.
                singleImagePreference.setChecked(true);
            }



        }

        /////////////DOUBLE IMAGE////////////////

        if(doubleImageEnabled)
        {
            // Two-image mode loads both saved paths, decoding each only when its static bitmap is
            // still null. The dialogs ask for whichever image is missing, with both missing
            // checked first.
            savedFirstImagePath = defaultPrefs.getString("img_path",null);
            savedSecondImagePath = defaultPrefs.getString("img_path1",null);
            if((savedFirstImagePath != null) && firstBitmap == null)
            {
                firstBitmap =  BitmapFactory.decodeFile(savedFirstImagePath);

            }
            if((savedSecondImagePath != null) && secondBitmap == null)
            {
                secondBitmap =  BitmapFactory.decodeFile(savedSecondImagePath);

            }
            if(firstBitmap == null && secondBitmap == null)
            {
                AlertDialog alertDialog = new AlertDialog.Builder(GravityPreferenceActivity.this).create();

                // Setting Dialog Title
                alertDialog.setTitle("Selection");

                // Setting Dialog Message
                alertDialog.setMessage("Please select two images from gallery");

                // Setting OK Button
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                // Setting Icon to Dialog
                alertDialog.setIcon(R.mipmap.love_photos_live_wallpaper_project_icon);


                // Showing Alert Message
                alertDialog.show();


            }
            else if(secondBitmap == null)
            {
                AlertDialog alertDialog = new AlertDialog.Builder(GravityPreferenceActivity.this).create();

                // Setting Dialog Title
                alertDialog.setTitle("Selection");

                // Setting Dialog Message
                alertDialog.setMessage("Please select second image from gallery");

                // Setting OK Button
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                // Setting Icon to Dialog
                alertDialog.setIcon(R.mipmap.love_photos_live_wallpaper_project_icon);


                // Showing Alert Message
                alertDialog.show();
            }

            else if(firstBitmap == null)
            {
                AlertDialog alertDialog = new AlertDialog.Builder(GravityPreferenceActivity.this).create();

                // Setting Dialog Title
                alertDialog.setTitle("Selection");

                // Setting Dialog Message
                alertDialog.setMessage("Please select first image from gallery");

                // Setting OK Button
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                // Setting Icon to Dialog
                alertDialog.setIcon(R.mipmap.love_photos_live_wallpaper_project_icon);


                // Showing Alert Message
                alertDialog.show();
            }

            // Leaving love mode for two images shows both pickers, both colours and shapes.
            if (lovePreference.isChecked())
            {
                lovePreference.setChecked(false);
                loveSymbolsCategory.removePreference(symbolsPreference);
                singleCategory.addPreference(firstImagePreference);
                optionsCategory.addPreference(colorPreference);
                singleCategory.addPreference(secondImagePreference);
                optionsCategory.addPreference(secondColorPreference);
                optionsCategory.addPreference(shapesPreference);
            }
            // Switching from one image to two adds only the second-image items, because the
            // first-image items are already shown.
            if(singleImagePreference.isChecked())
            {
                singleImagePreference.setChecked(false);
                singleCategory.addPreference(secondImagePreference);
                optionsCategory.addPreference(secondColorPreference);
            }

        }
        else
        {
            if (lovePreference.isChecked())
            {

                loveSymbolsCategory.addPreference(symbolsPreference);
                singleCategory.removePreference(firstImagePreference);
                optionsCategory.removePreference(colorPreference);
                singleCategory.removePreference(secondImagePreference);
                optionsCategory.removePreference(secondColorPreference);
                optionsCategory.removePreference(shapesPreference);

            }
            else if(singleImagePreference.isChecked())
            {

                singleCategory.removePreference(secondImagePreference);
                optionsCategory.removePreference(secondColorPreference);

            }
            else
            {
                // Keeps a mode selected when no checkbox is checked.
                doubleImagePreference.setChecked(true);
            }



        }



        firstImagePreference.setOnPreferenceClickListener(this);
        secondImagePreference.setOnPreferenceClickListener(this);

        // Create temp file.
        // The location differs on file system: external storage is preferred.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            // Fixed names at the storage root, so each pick of the same image replaces the
            // previous file.
            firstTempFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
            secondTempFile = new File(Environment.getExternalStorageDirectory(), "temp1_photo.jpg");
        }
        else
        {
            firstTempFile = new File(getFilesDir(), "temp_photo.jpg");
            secondTempFile = new File(getFilesDir(), "temp1_photo.jpg");

        }


        // Shapes are shown only outside love mode and only when a saved path was read. The saved
        // paths are static, so a value read by an earlier instance also counts.
        if((savedFirstImagePath != null|| savedSecondImagePath != null)&& (!loveEnabled))
        {
            optionsCategory.addPreference(shapesPreference);
        }
        else
        {
            optionsCategory.removePreference(shapesPreference);
        }




    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener that onCreate registered, before the activity is torn down.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            // Summary keys update their text from the list's current value. The three mode keys
            // repeat the onCreate logic, and any setChecked inside them stores the new value and
            // calls this method again for that checkbox's key.
            switch (key) {
                case "shapes":
        {
                    updateShapesSummary(shapesPreference.getValue());
                    break;
        }
                case "quantity":
                {
                    updateQuantitySummary(quantityPreference.getValue());
                    break;
                }
                case "background":
                {
                    updateBackgroundSummary(backgroundPreference.getValue());
                    break;
                }
                case "symbols":
                {
                    updateSymbolsSummary(symbolsPreference.getValue());
                    break;
                }
                case "love":
                {

                    // Defaults to true when "love" is absent, as in onCreate.
                    loveEnabled          = sharedPreferences.getBoolean("love",true);
                    if (loveEnabled)
                    {
                        singleImagePreference.setChecked(false);
                        doubleImagePreference.setChecked(false);

                        singleCategory.removePreference(firstImagePreference);
                        singleCategory.removePreference(secondImagePreference);

                        optionsCategory.removePreference(colorPreference);
                        optionsCategory.removePreference(secondColorPreference);
                        optionsCategory.removePreference(shapesPreference);

                    }

                    else if(singleImagePreference.isChecked())
                    {

                        loveSymbolsCategory.removePreference(symbolsPreference);
                        singleCategory.addPreference(firstImagePreference);
                        optionsCategory.addPreference(colorPreference);
                        optionsCategory.addPreference(shapesPreference);


                    }
                    else if(doubleImagePreference.isChecked())
                    {

                        loveSymbolsCategory.removePreference(symbolsPreference);
                        singleCategory.addPreference(firstImagePreference);
                        optionsCategory.addPreference(colorPreference);
                        singleCategory.addPreference(secondImagePreference);
                        optionsCategory.addPreference(secondColorPreference);
                        optionsCategory.addPreference(shapesPreference);


                    }
                    else
                    {
                        // Unticking love while neither image mode is checked ticks it again, so
                        // love can only be left by ticking an image mode.
                        lovePreference.setChecked(true);
                    }
                    break;
                }


                case "i1":
                {
                    // Ticking one-image mode prompts for a photo if none is loaded, then turns off
                    // love and two-image mode, each of which fires its own case again.
                    singleImageEnabled          = sharedPreferences.getBoolean("i1",false);
                    if(singleImageEnabled)
                    {
                        if(firstBitmap == null)
                        {
                            AlertDialog alertDialog = new AlertDialog.Builder(GravityPreferenceActivity.this).create();

                            // Setting Dialog Title
                            alertDialog.setTitle("Selection");

                            // Setting Dialog Message
                            alertDialog.setMessage("Please select image from gallery");

                            // Setting OK Button
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });
                            // Setting Icon to Dialog
                            alertDialog.setIcon(R.mipmap.love_photos_live_wallpaper_project_icon);


                            // Showing Alert Message
                            alertDialog.show();

                        }
                        // Leaving love for one image: hide the symbols list and show the first
                        // picker, first colour and shapes.
                        if (lovePreference.isChecked())
                        {
                            lovePreference.setChecked(false);
                            loveSymbolsCategory.removePreference(symbolsPreference);
                            singleCategory.addPreference(firstImagePreference);
                            optionsCategory.addPreference(colorPreference);
                            optionsCategory.addPreference(shapesPreference);
                        }
                        if(doubleImagePreference.isChecked())
                        {
                            doubleImagePreference.setChecked(false);
                            singleCategory.removePreference(secondImagePreference);
                            optionsCategory.removePreference(secondColorPreference);
                        }

                    }
                    else
                    {
                        if (lovePreference.isChecked())
                        {

                            loveSymbolsCategory.addPreference(symbolsPreference);
                            singleCategory.removePreference(firstImagePreference);
                            optionsCategory.removePreference(colorPreference);
                            optionsCategory.removePreference(shapesPreference);

                        }

                        else if(doubleImagePreference.isChecked())
                        {

                            singleCategory.addPreference(secondImagePreference);
                            optionsCategory.addPreference(secondColorPreference);

                        }
                        else
                        {
                            // Unticking one-image mode with no other mode ticked re-ticks it. For
                            // example, a user who clears "i1" alone sees it come straight back.
                            singleImagePreference.setChecked(true);
                        }



                    }
                    break;
                }
                case "i2":
                   {
                    // Ticking two-image mode prompts for whichever images are missing, then turns
                    // off love and one-image mode.
                    doubleImageEnabled          = sharedPreferences.getBoolean("i2",false);
                    if(doubleImageEnabled)
                    {
                        if(firstBitmap == null && secondBitmap == null)
                        {
                            AlertDialog alertDialog = new AlertDialog.Builder(GravityPreferenceActivity.this).create();

                            // Setting Dialog Title
                            alertDialog.setTitle("Selection");

                            // Setting Dialog Message
                            alertDialog.setMessage("Please select two images from gallery");

                            // Setting OK Button
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });
                            // Setting Icon to Dialog
                            alertDialog.setIcon(R.mipmap.love_photos_live_wallpaper_project_icon);


                            // Showing Alert Message
                            alertDialog.show();
                        }
                        else if(secondBitmap == null)
                        {
                            AlertDialog alertDialog = new AlertDialog.Builder(GravityPreferenceActivity.this).create();

                            // Setting Dialog Title
                            alertDialog.setTitle("Selection");

                            // Setting Dialog Message
                            alertDialog.setMessage("Please select second image from gallery");

                            // Setting OK Button
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });
                            // Setting Icon to Dialog
                            alertDialog.setIcon(R.mipmap.love_photos_live_wallpaper_project_icon);


                            // Showing Alert Message
                            alertDialog.show();
                        }

                        else if(firstBitmap == null)
                        {
                            AlertDialog alertDialog = new AlertDialog.Builder(GravityPreferenceActivity.this).create();

                            // Setting Dialog Title
                            alertDialog.setTitle("Selection");

                            // Setting Dialog Message
                            alertDialog.setMessage("Please select first image from gallery");

                            // Setting OK Button
                            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            });
                            // Setting Icon to Dialog
                            alertDialog.setIcon(R.mipmap.love_photos_live_wallpaper_project_icon);


                            // Showing Alert Message
                            alertDialog.show();
                        }

                        if (lovePreference.isChecked())
                        {
                            lovePreference.setChecked(false);
                            loveSymbolsCategory.removePreference(symbolsPreference);
                            singleCategory.addPreference(firstImagePreference);
                            optionsCategory.addPreference(colorPreference);
                            // Both pickers and both colours are shown for two-image mode.
                            singleCategory.addPreference(secondImagePreference);
                            optionsCategory.addPreference(secondColorPreference);
                            optionsCategory.addPreference(shapesPreference);
                        }
                        if(singleImagePreference.isChecked())
                        {
                            singleImagePreference.setChecked(false);
                            singleCategory.addPreference(secondImagePreference);
                            optionsCategory.addPreference(secondColorPreference);
                        }

                    }
                    else
                    {
                        if (lovePreference.isChecked())
                        {

                            loveSymbolsCategory.addPreference(symbolsPreference);
                            singleCategory.removePreference(firstImagePreference);
                            optionsCategory.removePreference(colorPreference);
                            singleCategory.removePreference(secondImagePreference);
                            optionsCategory.removePreference(secondColorPreference);
                            optionsCategory.removePreference(shapesPreference);

                        }
                        else if(singleImagePreference.isChecked())
                        {

                            // Switching back to one image hides only the second-image items.
                            singleCategory.removePreference(secondImagePreference);
                            optionsCategory.removePreference(secondColorPreference);

                        }
                        else
                        {
                            // As in the other mode cases, two-image mode cannot be cleared unless
                            // another mode is ticked.
                            doubleImagePreference.setChecked(true);
                        }



                    }
                    break;
                }
            }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Compared by identity with the fields set in onCreate. Returning false lets the default
        // click handling continue after the dialog or chooser opens.
        if(preference == sharingPreference){
            shareApp();
        }else if(preference == firstImagePreference){
            pickFirstImage();
        }else if(preference == secondImagePreference){
            pickSecondImage();
        }
        return false;
    }

}
