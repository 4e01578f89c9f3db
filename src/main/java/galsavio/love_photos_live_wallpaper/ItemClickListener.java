package galsavio.love_photos_live_wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the store's search for the tapped title.
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {

    private final Activity activity;

    public ItemClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uri.encode escapes spaces and other reserved characters; for example, My Photo Aquarium
        // Wallpaper becomes My%20Photo%20Aquarium%20Wallpaper.
        String title = String.valueOf(parent.getItemAtPosition(position));
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=" + Uri.encode(title))));
    }
}
