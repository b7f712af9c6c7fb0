package mobi.melvevo.downloadvideoplus.util;

import android.app.Activity;
import android.widget.Toast;

import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideopro.R;

public final class ResetHelper {

    private ResetHelper() {
    }

    /**
     * Puts every setting back to its default, then starts the settings screen anew, without the
     * saved state of its switches, so it shows the defaults. The password, email and registration
     * are kept.
     */
    public static void resetAll(Activity activity) {
        BrowserApp.getAppComponent().preferenceManager().resetAll();
        Toast.makeText(activity, R.string.message_settings_reset, Toast.LENGTH_SHORT).show();
        activity.finish();
        activity.startActivity(activity.getIntent());
    }
}
