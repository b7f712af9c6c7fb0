/*
 * Exercises VideosManagerFragment, the right drawer of MainActivity, through the rows of its
 * RecyclerView. Stored rows go straight into DownloadDatabase along with a 500-byte file. Live
 * transfers start when ADD intents are handed to one DownloadService, built on first use. Intents
 * the drawer itself sends are taken from TestServer's record and passed on by serveSent. Rows are
 * read by adapter position after idling the main looper, popup menus are found among the window
 * manager's views, and dialogs come from ShadowDialog. Waits advance both the looper clock and
 * real time, so transfer threads and posted UI work both progress.
 */
package mobi.melvevo.downloadvideoplus.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import mobi.melvevo.downloadvideoplus.TestServer;
import mobi.melvevo.downloadvideoplus.activity.MainActivity;
import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.cast.LocalPlayerActivity;
import mobi.melvevo.downloadvideoplus.dialog.DialogCreatePassword;
import mobi.melvevo.downloadvideoplus.download.plus.DownloadDatabase;
import mobi.melvevo.downloadvideoplus.download.plus.DownloadService;
import mobi.melvevo.downloadvideoplus.model.ItemDownload;
import mobi.melvevo.downloadvideopro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The videos drawer of MainActivity: its rows, their buttons and menu, the list mode, tip and rating.
 */
@RunWith(RobolectricTestRunner.class)
public class VideosManagerFragmentTest {
    /**
     * Prefix of the service's actions; the verb is appended, as in P + "ADD".
     */
    static final String P = "mobi.melvevo.downloadvideoplus.service.download.action.";
    /**
     * 900 zero bytes at /v, built with each test instance. No body is registered at /missing.
     */
    final TestServer server = new TestServer().body("/v", "video/mp4", new byte[900]);
    final DownloadDatabase db = BrowserApp.getInstance().downloadDatabase;
    /**
     * Public downloads directory: put and add both write their files here.
     */
    final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    ActivityController<MainActivity> controller;
    MainActivity activity;
    VideosManagerFragment fragment;
    RecyclerView list;
    DownloadService service;

    public VideosManagerFragmentTest() throws Exception {
    }

    @After
    public void stop() {
        server.close();
    }

    void start() {
        // Builds a new activity on every call. The tip test calls it twice to see state that
        // outlives an activity.
        show(Robolectric.buildActivity(MainActivity.class).setup());
    }

    void show(ActivityController<MainActivity> built) {
        controller = built;
        activity = built.get();
        // The fragment is looked up by its container id on each show, so after a recreate the
        // fields point at the new instance.
        fragment = (VideosManagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.right_drawer);
        list = fragment.getView().findViewById(R.id.list_video);
        idle();
    }

    static void idle() {
        // Advances the main looper clock by 40 ms and runs everything due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Idles at least once before the first check, and once more after the condition holds, so
        // UI updates that follow it are applied. After 10 s the assertion ends the test.
        do {
            assertTrue(System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        } while (!condition.getAsBoolean());
        idle();
    }

    File put(int id, String name, int mode) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name + ".mp4");
        // Writes 500 zero bytes, matching the size stored in the row.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[500]);
        }
        // The URL is never fetched. Mode 0 rows show in the default list, and mode 1 rows only
        // after the password.
        ItemDownload item = new ItemDownload(id, name, "http://x/" + name, file.getPath(), 500);
        item.setMode(mode);
        db.addDownload(item);
        return file;
    }

    /** Starts a download the way the browser does: an ADD intent to DownloadService. */
    int add(String url, String name) {
        String path = new File(dir, name + ".mp4").getPath();
        // The id is computed from the same URL and path the intent carries, so the library task
        // and the drawer's row share it.
        int id = FileDownloader.getImpl().create(url).setPath(path).getId();
        // The size extra is always 900, the length of the body at /v.
        serve(new Intent(P + "ADD").putExtra("id", id).putExtra("name", name).putExtra("url", url)
                .putExtra("path", path).putExtra("size", 900L));
        return id;
    }

    void serve(Intent intent) {
        // Built on first use and then reused, so every intent of a test reaches one service.
        if (service == null) {
            service = Robolectric.buildService(DownloadService.class).create().get();
            // Drops the next started-service intent TestServer has recorded, if there is one.
            TestServer.nextStartedService();
        }
        service.onStartCommand(intent, 0, 1);
    }

    /** Hands the intent the drawer sent to the service. */
    Intent serveSent() {
        // Robolectric only records startService, so the intent is taken from the record and run
        // here.
        Intent intent = TestServer.nextStartedService();
        serve(intent);
        return intent;
    }

    <T extends View> T row(int i, int id) {
        // Idles first so the holder is bound. A position not laid out gives a null holder.
        idle();
        return list.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    String text(int i, int id) {
        return ((TextView) row(i, id)).getText().toString();
    }

    int icon(int i) {
        // The drawable resource the row's action icon was created from.
        return shadowOf(((ImageView) row(i, R.id.item_download_action)).getDrawable()).getCreatedFromResId();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** Opens row i's option menu and picks the item. */
    void option(int i, int item) {
        // The popup menu is the newest window, and its ListView is found inside it. The item with
        // a matching id is clicked; if none matches, nothing is clicked.
        row(i, R.id.item_download_option).performClick();
        idle();
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView menu = find(views.get(views.size() - 1));
        for (int p = 0; p < menu.getAdapter().getCount(); p++) {
            if (((MenuItem) menu.getAdapter().getItem(p)).getItemId() == item) {
                menu.performItemClick(null, p, 0);
            }
        }
        idle();
    }

    static ListView find(View v) {
        // Checks a view's children before the view itself and returns the first ListView found, or
        // null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return v instanceof ListView ? (ListView) v : null;
    }

    void select(int position) {
        ((Spinner) fragment.getView().findViewById(R.id.video_mode)).setSelection(position);
        idle();
    }

    void confirm(String password) {
        ((EditText) dialog().findViewById(R.id.password)).setText(password);
        press(AlertDialog.BUTTON_POSITIVE);
    }

    void openDrawer() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Closing without animation first makes each call a fresh open, even when the drawer was
        // left open.
        drawer.closeDrawer(GravityCompat.END, false);
        drawer.openDrawer(GravityCompat.END, false);
        idle();
    }

    @Test
    public void listsCompletedRowsOfPublicModeAndRefreshes() throws Exception {
        put(1, "a", 0);
        // The mode 1 row "hidden" must not appear among the default rows.
        put(2, "hidden", 1);
        start();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("a", text(0, R.id.item_download_title));
        assertEquals(activity.getString(R.string.item_download_status_completed), text(0, R.id.item_download_status));
        // The size reads as the plain byte count, 500.
        assertEquals("500", text(0, R.id.item_download_size));
        assertEquals(View.VISIBLE, row(0, R.id.item_download_option).getVisibility());
        // A completed row hides its action button and progress bar.
        assertEquals(View.GONE, row(0, R.id.item_download_action).getVisibility());
        assertEquals(View.GONE, row(0, R.id.item_download_progress).getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.list_empty).getVisibility());

        put(3, "b", 0);
        SwipeRefreshLayout refresh = fragment.getView().findViewById(R.id.swipe_layout);
        // Set to refreshing beforehand, so the refresh must turn it off.
        refresh.setRefreshing(true);
        fragment.onRefresh();
        assertFalse(refresh.isRefreshing());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void transferShowsProgressThenActionPausesAndResumes() throws Exception {
        start();
        server.chunkDelayMs = 1000; // 9 s, paused before its end
        int id = add(server.url("/v"), "t");
        // Waits until the row exists and shows the in-progress status.
        waitFor(() -> list.getAdapter().getItemCount() == 1
                && text(0, R.id.item_download_status).equals(activity.getString(R.string.item_download_status_progress)));
        View r = row(0, R.id.item_download); // one bind: its size text and bar
        String size = ((TextView) r.findViewById(R.id.item_download_size)).getText().toString();
        // Size reads "sofar/900". With "300/900", soFar is 300 and the bar must be 300 * 100 / 900
        // = 33, using integer division.
        int soFar = Integer.parseInt(size.split("/")[0]);
        assertTrue(size, size.endsWith("/900") && soFar > 0);
        assertEquals(soFar * 100 / 900, ((ProgressBar) r.findViewById(R.id.item_download_progress)).getProgress());
        assertEquals(R.drawable.ic_pause_black_24dp, icon(0));
        // the one-thread server answers this one after the first: it waits
        add(server.url("/v"), "w");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The newer download takes row 0 and the first moves to row 1. A pending row also shows
        // the pause icon.
        assertEquals(activity.getString(R.string.item_download_status_pending), text(0, R.id.item_download_status));
        assertEquals(R.drawable.ic_pause_black_24dp, icon(0));

        // Row 1 is the first download, "t".
        row(1, R.id.item_download_action).performClick();
        assertEquals(P + "PAUSE", serveSent().getAction());
        // A paused row shows the play icon and its cancel button.
        waitFor(() -> icon(1) == R.drawable.ic_play_arrow_black_24dp);
        assertEquals(-2, FileDownloader.getImpl().getStatusIgnoreCompleted(id));
        assertEquals(View.VISIBLE, row(1, R.id.item_download_cancel).getVisibility());

        // With no delay the resumed transfer finishes quickly, giving the full 900-byte file.
        server.chunkDelayMs = 0;
        row(1, R.id.item_download_action).performClick();
        assertEquals(P + "RESUME", serveSent().getAction());
        waitFor(() -> text(1, R.id.item_download_status).equals(activity.getString(R.string.item_download_status_completed)));
        assertEquals(900, new File(dir, "t.mp4").length());
    }

    @Test
    public void failedRowOffersResumeAndCancelAsksThenRemovesIt() throws Exception {
        start();
        // /missing has no body on the server, so this download ends with status -1.
        int id = add(server.url("/missing"), "f");
        waitFor(() -> list.getAdapter().getItemCount() == 1 && icon(0) == R.drawable.ic_play_arrow_black_24dp);
        assertEquals(-1, FileDownloader.getImpl().getStatusIgnoreCompleted(id));
        row(0, R.id.item_download_action).performClick();
        // The RESUME intent is only read, not served, so the row stays failed for the cancel
        // below.
        assertEquals(P + "RESUME", TestServer.nextStartedService().getAction());

        row(0, R.id.item_download_cancel).performClick();
        idle();
        // Unlike the remove message, this one has no name appended.
        assertEquals(activity.getString(R.string.item_download_delete_message), message());
        press(AlertDialog.BUTTON_POSITIVE);
        // The CANCEL the drawer sent is served, which removes the row and its database entry.
        assertEquals(P + "CANCEL", serveSent().getAction());
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(db.getDownload(id));
    }

    @Test
    public void rowTapPlaysFileInLocalPlayer() throws Exception {
        File file = put(1, "a", 0);
        start();
        list.getChildAt(0).performClick();
        // The tap starts LocalPlayerActivity. Its intent is used to build the player, which must
        // play the row's file path.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalPlayerActivity.class.getName(), intent.getComponent().getClassName());
        LocalPlayerActivity player = Robolectric.buildActivity(LocalPlayerActivity.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.video);
        assertEquals(file.getPath(), shadowOf(video).getVideoPath());
    }

    @Test
    public void shareOffersChooserWithTheFile() throws Exception {
        File file = put(1, "a", 0);
        start();
        option(0, R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Shared as a content URI with a read grant. Reading it through the resolver must give
        // back the file's bytes.
        assertEquals("content", stream.getScheme());
        assertArrayEquals(Files.readAllBytes(file.toPath()), activity.getContentResolver().openInputStream(stream).readAllBytes());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void moveToPrivateNeedsPasswordThenMovesAndMovesBack() throws Exception {
        File file = put(1, "a", 0);
        start();
        // With no password set, the positive button opens DialogCreatePassword and the row stays
        // in mode 0.
        option(0, R.id.action_private);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogCreatePassword));
        assertEquals(0, db.getDownload(1).getMode());

        BrowserApp.getInstance().setPassword("pw");
        option(0, R.id.action_private);
        press(AlertDialog.BUTTON_POSITIVE);
        // The move finishes later, so the mode is polled.
        waitFor(() -> db.getDownload(1).getMode() == 1);
        String path = db.getDownload(1).getPath();
        // The file now lives under the private directory and has left the public one, and the
        // default list is empty.
        assertTrue(path.startsWith(BrowserApp.getInstance().getPrivateDirectory() + "/"));
        assertEquals(500, new File(path).length());
        assertFalse(file.exists());
        assertEquals(0, list.getAdapter().getItemCount());

        // Switching to the private list asks for the password first.
        select(1);
        confirm("pw");
        option(0, R.id.action_public);
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> db.getDownload(1).getMode() == 0);
        // Moving back restores the original public path and the file's 500 bytes, and the private
        // list empties.
        assertEquals(file.getPath(), db.getDownload(1).getPath());
        assertEquals(500, file.length());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void removeDeletesFileAndRow() throws Exception {
        File file = put(1, "a", 0);
        start();
        option(0, R.id.action_remove);
        // The remove message ends with the row's name and "?".
        assertEquals(activity.getString(R.string.item_download_delete_message) + "a?", message());
        press(AlertDialog.BUTTON_POSITIVE);
        // The file goes at once, but the list drops the row only after a refresh.
        assertFalse(file.exists());
        fragment.onRefresh();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void privateModeAsksForPasswordThenListsPrivateRows() throws Exception {
        put(1, "pub", 0);
        put(2, "priv", 1);
        start();
        select(1);
        // With no password set, choosing private mode first offers to create one.
        assertEquals(activity.getString(R.string.message_create_password), message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogCreatePassword));
        // The list stays on the default rows while no password exists.
        assertEquals("pub", text(0, R.id.item_download_title));

        BrowserApp.getInstance().setPassword("pw");
        select(1);
        // A wrong password puts an error on the field's layout and leaves the dialog open with the
        // default rows, so the right password can be tried again.
        confirm("bad");
        assertEquals(activity.getString(R.string.dialog_confirm_password_invalid_password),
                ((TextInputLayout) dialog().findViewById(R.id.layout_password)).getError().toString());
        assertEquals("pub", text(0, R.id.item_download_title));
        confirm("pw");
        assertEquals("priv", text(0, R.id.item_download_title));

        // Going back to the default rows needs no password.
        select(0);
        assertEquals("pub", text(0, R.id.item_download_title));
    }

    @Test
    public void passwordConfirmedAfterTheScreenIsRecreatedStillOpensPrivateRows() throws Exception {
        put(1, "priv", 1);
        BrowserApp.getInstance().setPassword("pw");
        start();
        select(1);
        // Recreates the activity while the password dialog is open and rebinds the fields. The
        // confirmation must still open the private rows in the new fragment.
        show(controller.recreate());
        confirm("pw");
        assertEquals("priv", text(0, R.id.item_download_title));
    }

    @Test
    public void tipCloseHidesItForGood() {
        start();
        View tip = fragment.getView().findViewById(R.id.video_manager_tips);
        assertEquals(View.VISIBLE, tip.getVisibility());
        tip.findViewById(R.id.video_manager_tips_close).performClick();
        assertEquals(View.GONE, tip.getVisibility());
        // A new activity must keep the tip hidden.
        start();
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.video_manager_tips).getVisibility());
    }

    @Test
    public void tipTitleHidesItAndShowsPromo() {
        start();
        View tip = fragment.getView().findViewById(R.id.video_manager_tips);
        tip.findViewById(R.id.video_manager_tips_title).performClick();
        idle();
        // Tapping the title hides the tip and shows the promo dialog.
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(activity.getString(R.string.promo_message), message());
    }

    @Test
    public void ratingOfferedOnceThreeDownloadsCompletedUntilRated() throws Exception {
        start();
        add(server.url("/v"), "a");
        add(server.url("/v"), "b");
        waitFor(() -> new File(dir, "a.mp4").exists() && new File(dir, "b.mp4").exists());
        openDrawer();
        // Two completed downloads are not yet enough for the rating dialog.
        assertNull(ShadowDialog.getLatestDialog());

        add(server.url("/v"), "c");
        waitFor(() -> new File(dir, "c.mp4").exists());
        openDrawer();
        // After the third completes, opening the drawer offers the rating.
        assertEquals(activity.getString(R.string.dialog_rate_app_message), message());
        // The neutral button puts it off, so the next open shows it again.
        press(AlertDialog.BUTTON_NEUTRAL);
        openDrawer();
        AlertDialog rate = dialog();
        assertTrue(rate.isShowing());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().startsWith("market://"));
        openDrawer();
        // Once rated, opening the drawer neither makes a new dialog nor shows this one again.
        assertSame(rate, dialog());
        assertFalse(rate.isShowing());
    }
}
