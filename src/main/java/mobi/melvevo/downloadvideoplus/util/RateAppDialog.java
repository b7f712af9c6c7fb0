/*
 * Builds and shows a three-button rate prompt. "No thanks" and "Rate" both call disableRateDialog,
 * "Later" records nothing, and "Rate" also opens the store listing for this app's package.
 */
package mobi.melvevo.downloadvideoplus.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.crashlytics.android.Crashlytics;

import mobi.melvevo.downloadvideoplus.activity.BrowserActivity;
import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.preference.PreferenceManager;
import mobi.melvevo.downloadvideopro.R;

public final class RateAppDialog {
    public static void show(final BrowserActivity activity, final PreferenceManager preferenceManager) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_rate_app_title);
        builder.setMessage(R.string.dialog_rate_app_message);
        builder.setNegativeButton(R.string.button_no_thanks, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                preferenceManager.disableRateDialog();
            }
        });
        // With a null listener the button just closes the dialog and leaves the preference
        // untouched.
        builder.setNeutralButton(R.string.button_later, null);
        builder.setPositiveButton(R.string.button_rate, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                // The preference is updated before the launch attempt, so it stays updated even if
                // the store cannot be opened.
                preferenceManager.disableRateDialog();
                try {
                    String packageName = BrowserApp.getInstance().getPackageName();
                    // The market: scheme needs an app that handles it. Without one, startActivity
                    // throws ActivityNotFoundException, which is caught and reported to
                    // Crashlytics instead of crashing the activity.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
        builder.show();
    }
}
