/*
 * Builds the privacy settings screen from the preference_privacy XML, copies the saved settings
 * into its checkboxes, and routes user actions through two callbacks on the fragment itself.
 * onPreferenceChange writes each toggled checkbox back into the settings object by key.
 * onPreferenceClick runs the four clear actions: web storage and cache are cleared at once on the
 * UI thread, while history and cookies are cleared on a new thread after a confirmation dialog.
 * Those background jobs report back by sending a message number to ClearResultHandler, which shows
 * the matching toast.
 */
package mobi.melvevo.downloadvideoplus.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.support.v7.app.AlertDialog;
import android.webkit.WebStorage;
import android.webkit.WebView;

import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.database.BrowserDatabase;
import mobi.melvevo.downloadvideoplus.dialog.DialogUtils;
import mobi.melvevo.downloadvideoplus.util.UiUtils;
import mobi.melvevo.downloadvideoplus.util.WebUtils;
import mobi.melvevo.downloadvideopro.R;

public class PrivacySettingsFragment extends BasePreferenceFragment
        implements OnPreferenceChangeListener, OnPreferenceClickListener {

    // shows a toast once a background clear has finished
    private static final class ClearResultHandler extends Handler {

        /**
         * The activity passed in from onCreate, used as the context for every toast.
         */
        final Activity activity;

        /**
         * Handler's no-argument constructor binds to the looper of the creating thread; built in
         * onCreate, it lets worker threads post results that are shown on the main thread.
         */
        public ClearResultHandler(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final void handleMessage(Message msg) {
            // Message 2 comes from clearCookies and 1 from clearHistory; 0 and any other number
            // show nothing.
            switch (msg.what) {
                case 2:
                    UiUtils.showToast(activity, R.string.message_cookies_cleared);
                    break;
                case 1:
                    UiUtils.showToast(activity, R.string.message_clear_history);
                    break;
                case 0:
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Read by clearHistory but never assigned in this class, so it must be set from outside before
     * a history clear runs.
     */
    BrowserDatabase database;
    /**
     * Receives the result messages of the background clear jobs; assigned at the end of onCreate.
     */
    Handler handler;
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BrowserApp.getAppComponent().inject(this);
        addPreferencesFromResource(R.xml.preference_privacy);
        activity = getActivity();
        //init
        Preference clearCache = findPreference("clear_cache");
        Preference clearHistory = findPreference("clear_history");
        Preference clearCookies = findPreference("clear_cookies");
        Preference clearWebstorageCache = findPreference("clear_webstorage");
        CheckBoxPreference enableLocation = (CheckBoxPreference) findPreference("location");
        CheckBoxPreference thirdParty = (CheckBoxPreference) findPreference("third_party");
        CheckBoxPreference savePassword = (CheckBoxPreference) findPreference("password");
        CheckBoxPreference exitCache = (CheckBoxPreference) findPreference("clear_cache_exit");
        CheckBoxPreference exitHistory = (CheckBoxPreference) findPreference("clear_history_exit");
        CheckBoxPreference exitCookies = (CheckBoxPreference) findPreference("clear_cookies_exit");
        CheckBoxPreference exitWebstorage = (CheckBoxPreference) findPreference("clear_webstorage_exit");
        CheckBoxPreference doNotTrack = (CheckBoxPreference) findPreference("do_not_track");
        CheckBoxPreference removeHeaders = (CheckBoxPreference) findPreference("remove_identifying_headers");
        // click listeners
        clearCache.setOnPreferenceClickListener(this);
        // Only the four clear entries get click handling; onPreferenceClick returns false for any
        // other key.
        clearHistory.setOnPreferenceClickListener(this);
        clearCookies.setOnPreferenceClickListener(this);
        clearWebstorageCache.setOnPreferenceClickListener(this);
        // change listeners
        enableLocation.setOnPreferenceChangeListener(this);
        // Each of these nine checkboxes has its own case in onPreferenceChange's key switch.
        thirdParty.setOnPreferenceChangeListener(this);
        savePassword.setOnPreferenceChangeListener(this);
        exitCache.setOnPreferenceChangeListener(this);
        exitHistory.setOnPreferenceChangeListener(this);
        exitCookies.setOnPreferenceChangeListener(this);
        exitWebstorage.setOnPreferenceChangeListener(this);
        doNotTrack.setOnPreferenceChangeListener(this);
        removeHeaders.setOnPreferenceChangeListener(this);
        // Init all Check boxbutton in UI
        enableLocation.setChecked(settings.isLocationEnabled());
        savePassword.setChecked(settings.isPasswordSaved());
        exitCache.setChecked(settings.isClearCacheOnExit());
        exitHistory.setChecked(settings.isClearHistoryOnExit());
        exitCookies.setChecked(settings.isClearCookiesOnExit());
        thirdParty.setChecked(settings.isThirdPartyCookies());
        exitWebstorage.setChecked(settings.isClearWebStorageOnExit());
        // Shown checked only when the stored flag is true and UiUtils.isSupported() is also true;
        // with a stored true but isSupported false, the box shows unchecked and, from the next
        // lines, disabled.
        doNotTrack.setChecked(settings.isDoNotTrack() && UiUtils.isSupported());
        removeHeaders.setChecked(settings.isRemoveIdentifyingHeaders() && UiUtils.isSupported());
        doNotTrack.setEnabled(UiUtils.isSupported());
        removeHeaders.setEnabled(UiUtils.isSupported());
        removeHeaders.setSummary("X-Requested-With, X-Wap-Profile");
        // Enabled only on API level 21 (Lollipop) and above; below that it still shows the saved
        // value.
        thirdParty.setEnabled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        // Created after activity is set, because the handler keeps that activity for its toasts.
        handler = new ClearResultHandler(activity);
    }

    @Override
    public boolean onPreferenceClick(final Preference pref) {
        // Returning true marks the click as handled; keys with no case fall through to false.
        switch (pref.getKey()) {
            case "clear_webstorage":
                WebStorage.getInstance().deleteAllData();
                UiUtils.showToast(getActivity(), R.string.message_web_storage_cleared);
                return true;
            case "clear_cache":
                // a temporary WebView clears the shared cache
                WebView webview = new WebView(activity);
                // Passing true also removes the cache's disk files; destroy releases the throwaway
                // view at once.
                webview.clearCache(true);
                webview.destroy();
                UiUtils.showToast(activity, R.string.message_cache_cleared);
                return true;
            case "clear_history":
                // History is cleared only after the user confirms: the positive button starts a
                // new thread so the database work stays off the UI thread, and the negative
                // button's null listener just closes the dialog.
                AlertDialog.Builder b = new AlertDialog.Builder(activity);
                b.setTitle(getResources().getString(R.string.title_clear_history));
                AlertDialog d = b.setMessage(getResources().getString(R.string.dialog_history))
                        .setPositiveButton(getResources().getString(R.string.action_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // remove history in another thread
                                        clearHistory();
                                    }
                                }).start();
                            }
                        }).setNegativeButton(getResources().getString(R.string.action_no), null).show();
                DialogUtils.resizeDialog(activity, d);
                return true;
            case "clear_cookies":
                // Reuses the builder variable from the history case and follows the same
                // confirm-then-thread steps, ending in clearCookies.
                b = new AlertDialog.Builder(activity);
                b.setTitle(getResources().getString(R.string.title_clear_cookies));
                b.setMessage(getResources().getString(R.string.dialog_cookies))
                        .setPositiveButton(getResources().getString(R.string.action_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // remove cookies in another thread
                                        clearCookies();
                                    }
                                }).start();
                            }
                        }).setNegativeButton(getResources().getString(R.string.action_no), null).show();
                return true;
        }
        return false;
    }

    /**
     * Runs on the worker thread; message 1 is sent only after WebUtils returns, so the toast
     * appears when the clearing has finished.
     */
    private void clearHistory() {
        WebUtils.clearHistory(getActivity(), database);
        handler.sendEmptyMessage(1);
    }

    private void clearCookies() {
        WebUtils.clearCookies(getActivity());
        handler.sendEmptyMessage(2);
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        // Returning true lets the preference keep the new value; false, for an unknown key,
        // rejects the change. The Boolean cast holds because every listed key is a
        // CheckBoxPreference in onCreate.
        switch (pref.getKey()) {
            case "clear_cache_exit":
                settings.setClearCacheOnExit((Boolean) newValue);
                return true;
            case "clear_history_exit":
                settings.setClearHistoryOnExit((Boolean) newValue);
                return true;
            case "clear_cookies_exit":
                settings.setClearCookiesOnExit((Boolean) newValue);
                return true;
            case "clear_webstorage_exit":
                settings.setClearWebStorageOnExit((Boolean) newValue);
                return true;
            case "location":
                settings.setLocationEnabled((Boolean) newValue);
                return true;
            case "third_party":
                settings.setThirdPartyCookies((Boolean) newValue);
                return true;
            case "password":
                settings.setPasswordSaved((Boolean) newValue);
                return true;
            case "do_not_track":
                settings.setDoNotTrack((Boolean) newValue);
                return true;
            case "remove_identifying_headers":
                settings.setRemoveIdentifyingHeaders((Boolean) newValue);
                return true;
        }
        return false;
    }

}
