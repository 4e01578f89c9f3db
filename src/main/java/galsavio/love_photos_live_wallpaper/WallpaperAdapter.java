/*
 * Builds each row from the platform's one-line list layout. The text comes from titles, and the
 * drawable at the same index in iconIds is placed on the row's left.
 */
package galsavio.love_photos_live_wallpaper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One list row per title, with the icon at the same position in iconIds.
 */
public class WallpaperAdapter extends ArrayAdapter {

    private final ArrayList iconIds;

    public WallpaperAdapter(Context context, ArrayList titles, ArrayList iconIds) {
        super(context, android.R.layout.simple_list_item_1, titles);
        this.iconIds = iconIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        // iconIds must hold Integer resource ids and be at least as long as titles, or the cast or
        // the lookup fails. The zeros mean no drawable on the other three sides.
        row.setCompoundDrawablesWithIntrinsicBounds((Integer) iconIds.get(position), 0, 0, 0);
        return row;
    }
}
