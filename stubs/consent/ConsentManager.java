// Stand-in for the consent service: no consent form can be shown here, so consent is ready
// unless the stored IABTCF_gdprApplies is 1 (GDPR applies and no answer can be had).
package consent;

import android.content.Context;

import prefs.PrefsHelper;

public class ConsentManager {

    private final Context context;

    private ConsentManager(Context context) {
        this.context = context;
    }

    public static ConsentManager create(Context context) {
        return new ConsentManager(context);
    }

    public boolean isConsentReady() {
        return PrefsHelper.getPreferences(context).getInt("IABTCF_gdprApplies", 0) != 1;
    }
}
