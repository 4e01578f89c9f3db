/*
 * Shows the drawable whose resource id is in imageResource in the row's standard icon slot,
 * applying it each time the row's view is bound.
 */
package galsavio.love_photos_live_wallpaper;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A preference whose row shows the drawable in imageResource.
 */
public class MyImagePreference extends Preference {

    public int imageResource;

    public MyImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ImageView icon = view.findViewById(android.R.id.icon);
        // With no icon view, or an id of 0, the row stays as the base class drew it. Otherwise
        // both the icon and its parent frame are made visible, since either may start hidden.
        if (icon != null && imageResource != 0) {
            icon.setImageResource(imageResource);
            icon.setVisibility(View.VISIBLE);
            ((View) icon.getParent()).setVisibility(View.VISIBLE);
        }
    }
}
