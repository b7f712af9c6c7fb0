package mobi.melvevo.downloadvideoplus.util;

import android.content.Context;

import mobi.melvevo.downloadvideoplus.preference.PreferenceManager;

/**
 * Holds a context and the PreferenceManager that PreferenceManagerInjector fills in.
 */
public final class PreferenceHolder {

    PreferenceManager preferenceManager;

    final Context context;

    public PreferenceHolder(Context context) {
        this.context = context;
    }
}
