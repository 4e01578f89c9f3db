// Stand-in for the maker's shared library (not served): it starts the ad SDK, and there is no ad
// SDK to start here.
package startup;

import android.content.Context;

public class AppInitializer {

    public static void init(Context context) {
    }
}
