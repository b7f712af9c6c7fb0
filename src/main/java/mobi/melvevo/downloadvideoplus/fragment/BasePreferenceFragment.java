package mobi.melvevo.downloadvideoplus.fragment;

import android.preference.PreferenceFragment;

import mobi.melvevo.downloadvideoplus.preference.PreferenceManager;

/**
 * Base of the settings fragments: holds the app's settings, which AppComponent fills in when the
 * fragment injects itself.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment {

    PreferenceManager settings;
}
