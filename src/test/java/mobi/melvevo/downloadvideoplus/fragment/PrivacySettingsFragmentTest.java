/*
 * Opens the privacy page of SettingsActivity and works through its preferences. Each checkbox must
 * show and toggle the value of its PreferenceManager getter. The clear-cache and clear-web-storage
 * items answer with a toast at once. Clear-history and clear-cookies act only after their
 * confirmation dialog. click performs a preference click and idles the looper, confirm adds a
 * press of the dialog's positive button, and await polls for a toast that may come later.
 */
package mobi.melvevo.downloadvideoplus.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import mobi.melvevo.downloadvideoplus.activity.SettingsActivity;
import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.database.BrowserDatabase;
import mobi.melvevo.downloadvideoplus.preference.PreferenceManager;
import mobi.melvevo.downloadvideopro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsFragmentTest {
    private PreferenceManager settings;
    private SettingsActivity activity;
    private PrivacySettingsFragment fragment;

    @Before
    public void setUp() {
        settings = BrowserApp.getAppComponent().preferenceManager();
        // Set before the screen is built, so location starts from a known value.
        settings.setLocationEnabled(true);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clicking the first header opens the privacy page; the cast below requires that fragment
        // to be the first one.
        activity.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        fragment = (PrivacySettingsFragment) activity.getFragmentManager().getFragments().get(0);
    }

    private void click(String key) {
        // Performs the click the way a tap would, then runs what it posted to the main looper.
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        ShadowLooper.idleMainLooper();
    }

    private static void await(String toast) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // Polls the latest toast text every 20 ms, idling the looper, and after 10 s ends the test
        // with the missing text.
        while (!toast.equals(ShadowToast.getTextOfLatestToast())) {
            assertTrue("no toast " + toast, System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private void confirm(String key) {
        click(key);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void eachCheckboxShowsAndStoresItsSetting() {
        String[] keys = {"location", "third_party", "password", "clear_cache_exit", "clear_history_exit",
                "clear_cookies_exit", "clear_webstorage_exit", "do_not_track", "remove_identifying_headers"};
        List<Predicate<PreferenceManager>> stored = Arrays.asList(PreferenceManager::isLocationEnabled,
                PreferenceManager::isThirdPartyCookies, PreferenceManager::isPasswordSaved,
                PreferenceManager::isClearCacheOnExit, PreferenceManager::isClearHistoryOnExit,
                PreferenceManager::isClearCookiesOnExit, PreferenceManager::isClearWebStorageOnExit,
                PreferenceManager::isDoNotTrack, PreferenceManager::isRemoveIdentifyingHeaders);
        // keys and stored are paired by index, so both must keep the same order and length. For
        // "location", set true in setUp, the box starts checked and after one click the box and
        // the stored value both read false.
        for (int i = 0; i < keys.length; i++) {
            CheckBoxPreference box = (CheckBoxPreference) fragment.findPreference(keys[i]);
            boolean before = stored.get(i).test(settings);
            assertEquals(keys[i], before, box.isChecked());
            click(keys[i]);
            assertEquals(keys[i], !before, box.isChecked());
            assertEquals(keys[i], !before, stored.get(i).test(settings));
        }
    }

    @Test
    public void clearCacheAndWebStorageShowTheirToast() {
        click("clear_cache");
        // These toasts must already show when the click returns, so they are read without waiting.
        assertEquals(activity.getString(R.string.message_cache_cleared), ShadowToast.getTextOfLatestToast());
        click("clear_webstorage");
        assertEquals(activity.getString(R.string.message_web_storage_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearHistoryAndCookiesAfterConfirmation() throws Exception {
        BrowserDatabase database = BrowserApp.getAppComponent().browserDatabase();
        // Records one visit, so that clearing has something to remove.
        database.visitHistoryItem("http://a.example/", "A");
        confirm("clear_history");
        // This toast may come after the click returns, so it is polled.
        await(activity.getString(R.string.message_clear_history));
        assertTrue(database.getHistoryUrls().isEmpty());

        CookieManager.getInstance().setCookie("http://a.example/", "k=v");
        confirm("clear_cookies");
        await(activity.getString(R.string.message_cookies_cleared));
        // A null cookie means the cookie set above was removed.
        assertNull(CookieManager.getInstance().getCookie("http://a.example/"));
    }
}
