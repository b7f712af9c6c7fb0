/*
 * Shows a titled message dialog built from string resources, with one OK button.
 */
package mobi.melvevo.downloadvideoplus.util;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import mobi.melvevo.downloadvideopro.R;

/**
 * Shows the app's promo message in a plain dialog.
 */
public final class PromoHelper {

    private PromoHelper() {
    }

    public static void show(Activity activity) {
        // The null listener means OK only dismisses the dialog and takes no other action.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.promo_title)
                .setMessage(R.string.promo_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
