/*
 * Drives SettingActivity under Robolectric by clicking its rows and answering the dialogs they
 * open, then reads both the on-screen labels and the PreferenceManager. The helpers click, ok,
 * text and message wrap each interaction and idle the main looper so that posted work finishes
 * before assertions run. Several tests rebuild the activity to prove that values were persisted
 * rather than only held in views. One test registers a fake mounted storage volume and feeds
 * document-tree results back to check when a download folder is accepted and when it is refused.
 */
package mobi.melvevo.downloadvideoplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;

import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.database.BrowserDatabase;
import mobi.melvevo.downloadvideoplus.preference.PreferenceManager;
import mobi.melvevo.downloadvideopro.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * TemporaryFolder gives each test a fresh directory, deleted afterwards, which serves as the
     * fake volume's root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SettingActivity activity;
    private PreferenceManager prefs;

    @Before
    public void setUp() {
        // Taken from the app component before the activity is built, and every assertion on stored
        // values reads through this instance.
        prefs = BrowserApp.getAppComponent().preferenceManager();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Idling after the click runs whatever the click posted, so the returned dialog is the one
     * just opened. The cast fails if the latest dialog is not an AppCompat AlertDialog.
     */
    private AlertDialog click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the press lets the button handler's effects on preferences and labels show
     * before the next assertion.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void opensFromMenuAndEachSwitchShowsAndStoresItsPreference() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings screen is reached through the main menu, and the Intent that the menu
        // started is reused to build it.
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        int[] ids = {R.id.enable_history, R.id.download_auto_detect_video, R.id.download_via_wifi_only, R.id.restore_tab};
        // Expected initial states, by position in ids: of these four switches only the first,
        // history, starts checked.
        boolean[] defaults = {true, false, false, false};
        for (int i = 0; i < ids.length; i++) {
            Switch view = activity.findViewById(ids[i]);
            assertEquals(defaults[i], view.isChecked());
            // Each click toggles the switch, and the checks after the loop expect every toggle to
            // have been written straight to preferences.
            view.performClick();
        }
        assertEquals(!defaults[0], prefs.getHistoryEnabled());
        assertEquals(!defaults[1], prefs.getAutoDetectVideo());
        assertEquals(!defaults[2], prefs.getDownloadViaWifiOnly());
        assertEquals(!defaults[3], prefs.getRestoreTabs());
        // A fresh instance must show the toggled values, proving they were stored and not just
        // displayed.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int i = 0; i < ids.length; i++) {
            assertEquals(!defaults[i], ((Switch) activity.findViewById(ids[i])).isChecked());
        }
    }

    @Test
    public void homepageSetupSavesOnlyTextWithHttpOrAbout() {
        // Each round types one entry into the homepage dialog. Stored holds what the preference
        // must contain afterwards. Text with no scheme is refused and the default about:home
        // stays. The ftp entry is refused and the https value from round 1 stays. about:blank is
        // accepted.
        String[] typed = {"example.org", "https://example.org/", "ftp://example.org/", "about:blank"};
        String[] stored = {"about:home", "https://example.org/", "https://example.org/", "about:blank"};
        for (int i = 0; i < typed.length; i++) {
            AlertDialog dialog = click(R.id.homepage_setup);
            EditText url = dialog.findViewById(R.id.url);
            // The dialog is prefilled with the value stored before this round. For round 0,
            // max(-1, 0) selects stored[0], the default. For round 2 it selects stored[1], the
            // https value.
            assertEquals(stored[Math.max(i - 1, 0)], url.getText().toString());
            url.setText(typed[i]);
            ok(dialog);
            assertEquals(stored[i], prefs.getHomepage());
            // The label shows the action_homepage string while the stored value is about:home, and
            // the raw address otherwise.
            assertEquals(stored[i].equals("about:home") ? activity.getString(R.string.action_homepage) : stored[i],
                    text(R.id.startup_page_tit));
        }
    }

    @Test
    public void startupPageOffersFourChoicesAndShowsTheChosenLabel() {
        assertEquals(activity.getString(R.string.action_homepage), text(R.id.startup_page_tit));
        ListView list = click(R.id.startup_page).getListView();
        // The list has four choices. Index 2 stores about:bookmarks, and index 3 opens a second
        // dialog that asks for a custom address.
        assertEquals(4, list.getCount());
        list.performItemClick(null, 2, 2);
        assertEquals("about:bookmarks", prefs.getHomepage());
        assertEquals(activity.getString(R.string.action_bookmarks), text(R.id.startup_page_tit));

        click(R.id.startup_page).getListView().performItemClick(null, 3, 3);
        AlertDialog custom = (AlertDialog) ShadowDialog.getLatestDialog();
        // The custom view sits inside AlertDialog's custom frame. Its first child is a layout
        // whose first child is the address field, so reordering that layout breaks this lookup.
        ViewGroup layout = (ViewGroup) ((ViewGroup) custom.findViewById(R.id.custom)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText("http://custom.example/");
        ok(custom);
        assertEquals("http://custom.example/", prefs.getHomepage());
        assertEquals("http://custom.example/", text(R.id.startup_page_tit));
    }

    @Test
    public void downloadLocationTakesAWritableTreeAndRefusesAnUnwritableOne() throws Exception {
        // Builds a fake primary volume whose root is a temp folder holding a real Download
        // directory, and registers it with the shadow StorageManager so that tree ids such as
        // primary:Download can be matched to a file path.
        File volume = tmp.newFolder("sdcard");
        File downloads = new File(volume, "Download");
        assertTrue(downloads.mkdir());
        shadowOf(activity.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", volume, "sd", Process.myUserHandle(), "mounted")
                        .setIsPrimary(true).build());
        click(R.id.download_location_setup);
        // Clicking the row must start the system picker for a document tree, launched for a
        // result.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        // Delivers a picked tree as the picker's result. The path that is stored and shown is the
        // Download folder under the fake volume root.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, tree("primary:Download"));
        assertEquals(downloads.getPath(), prefs.getDownloadDirectory());
        assertEquals(downloads.getPath(), text(R.id.download_location_setup_description));

        // A tree naming a folder that does not exist under the volume is refused. The stored path
        // keeps the earlier value, and an error dialog appears once the looper is idled.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, tree("primary:Missing"));
        ShadowLooper.idleMainLooper();
        assertEquals(downloads.getPath(), prefs.getDownloadDirectory());
        assertEquals(activity.getString(R.string.downloading_path_can_not_write),
                message((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    /**
     * Builds a tree URI for the external-storage documents provider from an id in
     * volume:relative-path form, which is the shape a picker returns.
     */
    private static Intent tree(String documentId) {
        Uri uri = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", documentId);
        return new Intent().setData(uri);
    }

    @Test
    public void clearHistoryAsksThenEmptiesTheDatabase() {
        BrowserDatabase database = BrowserApp.getAppComponent().browserDatabase();
        // Seeds one history entry so that the clear can be seen to remove it.
        database.visitHistoryItem("http://a.example/", "A");
        AlertDialog dialog = click(R.id.clear_history);
        // Checked after the confirmation opens but before OK is pressed, proving that opening the
        // dialog alone deletes nothing.
        assertEquals(1, database.getHistoryUrls().size());
        ok(dialog);
        assertTrue(database.getHistoryUrls().isEmpty());
    }

    @Test
    public void resetAllRestoresDefaultsAndKeepsTheAccount() {
        // Account fields and non-default preferences are set first, so the reset has something to
        // undo and the account can be checked as untouched.
        BrowserApp app = BrowserApp.getInstance();
        app.setPassword("pw");
        app.setEmail("me@mail.example");
        app.setRegistered(true);
        prefs.setHomepage("about:blank");
        int[] ids = {R.id.enable_history, R.id.download_auto_detect_video, R.id.download_via_wifi_only, R.id.restore_tab};
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        // Reset starts a new SettingActivity instead of updating this one, and the next statement
        // picks up that started Intent.
        click(R.id.reset_all);
        // The new screen, then rebuilt as Android does, keeps showing and storing the defaults.
        activity = Robolectric.buildActivity(SettingActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().recreate().get();
        boolean[] defaults = {true, false, false, false};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(defaults[i], ((Switch) activity.findViewById(ids[i])).isChecked());
        }
        assertEquals("about:home", prefs.getHomepage());
        assertEquals(false, prefs.getRestoreTabs());
        assertEquals(true, prefs.getHistoryEnabled());
        assertEquals(false, prefs.getAutoDetectVideo());
        assertEquals(false, prefs.getDownloadViaWifiOnly());
        // The password, email and registration flag set at the start survive the reset.
        assertEquals("pw", app.getPassword());
        assertEquals("me@mail.example", app.getEmail());
        assertTrue(app.isRegistered());
    }

    @Test
    public void versionRowShowsTheAboutDialogWithTheAppVersion() {
        // The expected text is the dialog_about_message format filled with the version string the
        // test expects.
        assertEquals(activity.getString(R.string.dialog_about_message, "1.8"),
                message(click(R.id.application_version)));
    }
}
