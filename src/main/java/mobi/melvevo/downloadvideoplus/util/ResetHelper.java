package mobi.melvevo.downloadvideoplus.util;

import android.app.Activity;
import android.widget.Toast;

import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideopro.R;

public final class ResetHelper {

    private ResetHelper() {
    }

    /**
     * Puts every setting back to its default, then recreates the settings screen so it shows the
     * defaults. The password, email and registration are kept.
     */
    public static void resetAll(Activity activity) {
        BrowserApp.getAppComponent().preferenceManager().resetAll();
        Toast.makeText(activity, R.string.message_settings_reset, Toast.LENGTH_SHORT).show();
        activity.recreate();
    }
}
