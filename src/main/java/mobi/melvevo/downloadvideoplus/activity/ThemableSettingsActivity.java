package mobi.melvevo.downloadvideoplus.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import javax.inject.Inject;

import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.preference.PreferenceManager;
import mobi.melvevo.downloadvideoplus.utils.ThemeUtils;
import mobi.melvevo.downloadvideopro.R;

/**
 * This class takes care of applying the correct theme to the
 * {@link android.preference.PreferenceActivity}.
 */
public abstract class ThemableSettingsActivity extends AppCompatPreferenceActivity {
    @Inject PreferenceManager preferenceManager;

    /**
     * Holds the theme applied at creation. 0 is light, 1 dark, 2 black; any other value leaves the
     * manifest theme in place.
     */
    private int themeMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inject the dependencies
        BrowserApp.getAppComponent().inject(this);

        // Get the theme mode from the preferenceManager class
        themeMode = preferenceManager.getThemeMode();

        // Make sure it is correct and update the theme based upon it
        if (themeMode == 0) {
            // setTheme must come before super.onCreate so the theme applies before any views are
            // built.
            setTheme(R.style.Theme_SettingsTheme);
            getWindow().setBackgroundDrawable(new ColorDrawable(ThemeUtils.getLightBackgroundColor(this)));
        } else if (themeMode == 1) {
            setTheme(R.style.Theme_SettingsTheme_Dark);
            getWindow().setBackgroundDrawable(new ColorDrawable(ThemeUtils.getDarkBackgroundColor(this)));
        } else if (themeMode == 2) {
            setTheme(R.style.Theme_SettingsTheme_Black);
            getWindow().setBackgroundDrawable(new ColorDrawable(ThemeUtils.getDarkBackgroundColor(this)));
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Recreates the activity when the theme mode was changed elsewhere while this screen was in
     * the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Recreate the activity if the theme mode was updated
        if (preferenceManager.getThemeMode() != themeMode) {
            recreate();
        }
    }
}
