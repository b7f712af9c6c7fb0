/*
 * Base activity that injects PreferenceManager before super.onCreate and calls the onThemeRefresh
 * hook the first time the window gains focus after each resume. The hook is empty here, so
 * subclasses override it to apply a theme.
 */
package mobi.melvevo.downloadvideoplus.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import javax.inject.Inject;

import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.preference.PreferenceManager;

public abstract class ThemableBrowserActivity extends AppCompatActivity {
    @Inject PreferenceManager preferenceManager;

    private boolean firstStart = true;

    /**
     * Indicates if the theme should be refreshed
     */
    private boolean awaitingThemeRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injected before super.onCreate so preferenceManager is already set for code that runs
        // during a subclass's onCreate.
        BrowserApp.getAppComponent().inject(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);

        // The flag is cleared before the hook runs, so later focus changes within the same resume
        // do not call it again.
        if (focus && awaitingThemeRefresh) {
            awaitingThemeRefresh = false;
            onThemeRefresh();
        }
    }

    /**
     * This method is called when the refresh of this theme
     * should occur.
     */
    void onThemeRefresh() {}

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume; the refresh itself waits until onWindowFocusChanged reports focus.
        awaitingThemeRefresh = true;
    }
}
