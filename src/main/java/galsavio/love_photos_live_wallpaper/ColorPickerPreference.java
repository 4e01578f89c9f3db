/*
 * Stores a colour picked from a dialog list as an int under the preference's key. Tapping the row
 * opens a list built from NAMES, and the tapped index selects the int at the same position in
 * COLORS. That int is persisted only if the change listener accepts it.
 */
package galsavio.love_photos_live_wallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Lets the user pick a frame colour from a list and stores it as an int under its key, where the
 * wallpaper's paints read it (opaque black until one is picked).
 */
public class ColorPickerPreference extends Preference {

    /**
     * NAMES and COLORS are parallel arrays, so entry i of one labels entry i of the other; both
     * must keep the same length and order.
     */
    static final String[] NAMES = {"Black", "White", "Red", "Pink", "Yellow", "Green", "Blue"};
    static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, 0xffff69b4, Color.YELLOW,
            Color.GREEN, Color.BLUE};

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // This is the default given in the layout attributes, read as an int; black is used when
        // the attribute holds no int.
        return a.getInt(index, Color.BLACK);
    }

    @Override
    protected void onClick() {
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setItems(NAMES, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A change listener that returns false vetoes the pick, so nothing is
                        // stored and the row is not refreshed.
                        if (callChangeListener(COLORS[which])) {
                            persistInt(COLORS[which]);
                            notifyChanged();
                        }
                    }
                })
                .show();
    }
}
