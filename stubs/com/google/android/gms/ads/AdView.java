// Stand-in for the ad network's banner view: no ad network can be reached here, so it loads
// nothing and stays an empty frame, with no height.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    /**
     * These attributes go only to FrameLayout here; the library's AdView reads its ad size and
     * unit id from them.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the banner for the request; no ad ever loads here. */
    public void loadAd(AdRequest request) {
    }
}
