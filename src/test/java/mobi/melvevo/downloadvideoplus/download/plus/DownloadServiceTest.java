/*
 * Drives DownloadService directly through onStartCommand with ADD, PAUSE, RESUME and CANCEL
 * intents against a TestServer that serves a 900-byte body. After each action it checks the
 * written file, the DownloadDatabase row, the broadcasts recorded on BrowserApp and the posted
 * notification. Each intent carries a FileDownloader id computed from the same URL and path the
 * service receives. The transfer runs on other threads, so the helpers poll the recorded
 * broadcasts and idle the main looper until the expected one appears. The body and server are
 * rebuilt before each test, and the server is closed after it.
 */
package mobi.melvevo.downloadvideoplus.download.plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mobi.melvevo.downloadvideoplus.TestServer;
import mobi.melvevo.downloadvideoplus.activity.MainActivity;
import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.model.ItemDownload;
import mobi.melvevo.downloadvideopro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Downloads through DownloadService as Android starts it, against a loopback server: the file, the
 * row, the broadcasts and the notification each action leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Prefix shared by every action. send appends the verb before delivery and broadcast matches
     * the same full string, so "ADD" travels as this prefix plus ADD in both directions.
     */
    private static final String ACTION = "mobi.melvevo.downloadvideoplus.service.download.action.";
    /**
     * Filled with 'a' in setUp. Its 900-byte length matches the size extra that send always puts
     * on the intent, and the resume test compares files against it byte by byte.
     */
    private final byte[] body = new byte[900];
    private TestServer server;
    private DownloadService service;
    /**
     * A fresh folder for each test, so a file left by one test never satisfies another test's
     * exists check.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Arrays.fill(body, (byte) 'a');
        // Registers the body at /v.mp4. Later steps change the body, the range support or the
        // chunk delay on this same server.
        server = new TestServer().body("/v.mp4", "video/mp4", body);
        // One service instance receives every intent of a test, so what ADD set up is still there
        // for PAUSE, RESUME and CANCEL.
        service = Robolectric.buildService(DownloadService.class).create().get();
        // Takes and drops the next started-service intent TestServer has recorded, if there is
        // one.
        TestServer.nextStartedService();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void addDownloadsFileStoresRowBroadcastsAndNotifies() throws Exception {
        String path = new File(dir.getRoot(), "a.mp4").getPath();
        int id = complete(path);

        assertArrayEquals(body, Files.readAllBytes(new File(path).toPath()));
        ItemDownload row = db().getDownload(id);
        assertEquals("clip", row.getName());
        // The size extra sent is always 900 and the body is 900 bytes, so this holds either way.
        assertEquals(900, row.getSize());
        assertNotNull(broadcast("ADD", id));
        assertNotNull(broadcast("PENDING", id));
        Notification n = notification(id);
        // The notification of a finished download must no longer be marked ongoing.
        assertEquals("download_video", n.getChannelId());
        assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pauseKeepsPartialFile() throws Exception {
        String path = new File(dir.getRoot(), "p.mp4").getPath();
        int id = pausePartway(path);

        // A count strictly between 0 and 900 shows the transfer stopped partway. The library's
        // temporary file for the path must still hold those bytes.
        long have = FileDownloader.getImpl().getSoFar(id);
        assertTrue(have > 0 && have < body.length);
        assertTrue(new File(FileDownloadUtils.getTempPath(path)).exists());
        // The stored row records the pause as progress -2.
        assertEquals(-2, db().getDownload(id).getProgress());
        assertTrue((notification(id).flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void resumeContinuesWhereItStoppedWithoutOverwritingRow() throws Exception {
        String path = new File(dir.getRoot(), "r.mp4").getPath();
        int id = pausePartway(path);
        // Read before the body changes. It marks how many 'a' bytes must survive at the front of
        // the file.
        int have = (int) FileDownloader.getImpl().getSoFar(id);
        // Bytes the server sends from now on differ, so the file shows which bytes came again.
        byte[] changed = new byte[body.length];
        Arrays.fill(changed, (byte) 'b');
        server.body("/v.mp4", "video/mp4", changed);
        // With no delay the remainder arrives quickly.
        server.chunkDelayMs = 0;
        // The name "other" is sent on purpose: the row still reading "clip" afterwards shows that
        // RESUME does not rewrite the stored row.
        send("RESUME", id, "other", "/v.mp4", path);
        await("COMPLETE", id);

        // Expected file: the first have bytes from the old body, then the new one. With have =
        // 300, bytes 0 to 299 are 'a' and bytes 300 to 899 are 'b'.
        byte[] expected = changed.clone();
        System.arraycopy(body, 0, expected, 0, have);
        assertArrayEquals(expected, Files.readAllBytes(new File(path).toPath()));
        assertEquals("clip", db().getDownload(id).getName());
    }

    @Test
    public void resumeStartsOverWhenServerRefusesRanges() throws Exception {
        String path = new File(dir.getRoot(), "s.mp4").getPath();
        int id = pausePartway(path);
        // The server now ignores Range. A file exactly equal to the body, rather than the partial
        // bytes followed by a full copy, shows the transfer began again from zero.
        server.acceptRanges = false;
        server.chunkDelayMs = 0;
        send("RESUME", id, "clip", "/v.mp4", path);
        await("COMPLETE", id);

        assertArrayEquals(body, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void cancelRemovesRowFileAndNotificationLeavingOtherDownloads() throws Exception {
        String paused = new File(dir.getRoot(), "c1.mp4").getPath();
        // A second download is paused first, to show that cancelling one id leaves this one
        // untouched.
        int other = pausePartway(paused);
        String path = new File(dir.getRoot(), "c2.mp4").getPath();
        int id = startSlow(path);
        // Lets callbacks queued for the running transfer reach the service before CANCEL arrives.
        idleFor(20);
        // CANCEL carries only the id, with null name, url and path.
        send("CANCEL", id, null, null, null);

        assertNull(db().getDownload(id));
        assertFalse(new File(path).exists());
        assertNull(notification(id));
        assertNotNull(broadcast("CANCEL", id));
        // Waits past one 200 ms chunk delay, so a late write from the cancelled transfer would
        // have had time to recreate the file or its temp file.
        idleFor(200);
        assertFalse(new File(path).exists() || new File(FileDownloadUtils.getTempPath(path)).exists());
        assertNull(notification(id));
        // The other download keeps its -2 status, its bytes so far and its temporary file.
        assertEquals(-2, FileDownloader.getImpl().getStatusIgnoreCompleted(other));
        assertTrue(FileDownloader.getImpl().getSoFar(other) > 0);
        assertTrue(new File(FileDownloadUtils.getTempPath(paused)).exists());
    }

    @Test
    public void failedTransferReportsError() throws Exception {
        String path = new File(dir.getRoot(), "e.mp4").getPath();
        // /missing.mp4 has no body registered on the server, so this transfer cannot succeed.
        int id = FileDownloader.getImpl().create(server.url("/missing.mp4")).setPath(path).getId();
        send("ADD", id, "clip", "/missing.mp4", path);
        await("ERROR", id);

        // The library status and the row's progress both record the failure as -1.
        assertEquals(-1, FileDownloader.getImpl().getStatusIgnoreCompleted(id));
        assertEquals(-1, db().getDownload(id).getProgress());
    }

    @Test
    public void listVideoDownloadAdapterShowsStoredDownloadsAndPassesClicksOn() throws Exception {
        String path = new File(dir.getRoot(), "l.mp4").getPath();
        int id = complete(path);
        List<Integer> clicked = new ArrayList<>();
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Lists mode 0 rows only. The listener records the id of the clicked view, so the final
        // check shows the adapter passes on the cancel button itself.
        list.setAdapter(new ListVideoDownloadAdapter(db().getDownloadsByMode(0), R.drawable.ic_folder,
                (view, position) -> clicked.add(view.getId())));
        activity.setContentView(list);
        // Lets the RecyclerView lay out its first child before it is read.
        ShadowLooper.idleMainLooper();

        View row = list.getChildAt(0);
        assertEquals("clip", ((TextView) row.findViewById(R.id.item_clip_local_title)).getText().toString());
        assertEquals(activity.getString(R.string.item_download_status_completed),
                ((TextView) row.findViewById(R.id.item_clip_local_status_title)).getText().toString());
        row.findViewById(R.id.item_clip_local_cancel).performClick();
        assertEquals(Arrays.asList(R.id.item_clip_local_cancel), clicked);
    }

    /** Adds a download of the body into the path and waits for it to complete. */
    private int complete(String path) throws Exception {
        // The id is computed from the same URL and path that the ADD intent carries, so the
        // library task and the service's row share one id.
        int id = FileDownloader.getImpl().create(server.url("/v.mp4")).setPath(path).getId();
        send("ADD", id, "clip", "/v.mp4", path);
        await("COMPLETE", id);
        return id;
    }

    /** Adds a slow download of the body and pauses it once some bytes have arrived. */
    private int pausePartway(String path) throws Exception {
        int id = startSlow(path);
        // PAUSE has no url, name or path, so the service must find the task by id alone.
        send("PAUSE", id, null, null, null);
        await("PAUSE", id);
        return id;
    }

    /** Adds a slow download and returns its id once some bytes have arrived, not idling meanwhile. */
    private int startSlow(String path) throws Exception {
        // 200 ms between chunks keeps the 900 bytes in flight long enough to pause or cancel them.
        server.chunkDelayMs = 200;
        int id = FileDownloader.getImpl().create(server.url("/v.mp4")).setPath(path).getId();
        send("ADD", id, "clip", "/v.mp4", path);
        // Polls the library status until it reaches 2, without idling the main looper; after 10 s
        // the assertion ends the test instead of letting it hang.
        long deadline = System.currentTimeMillis() + 10000;
        while (FileDownloader.getImpl().getStatusIgnoreCompleted(id) != 2) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        // Covers more than one 200 ms chunk delay, so that getSoFar is above zero when the caller
        // checks it.
        Thread.sleep(300);
        return id;
    }

    private void send(String action, int id, String name, String urlPath, String path) {
        // The size extra is 900 for every action. name and path may be null, as they are for PAUSE
        // and CANCEL.
        Intent intent = new Intent(service, DownloadService.class).setAction(ACTION + action)
                .putExtra("id", id).putExtra("name", name).putExtra("path", path).putExtra("size", 900L);
        // The url extra is a full server URL and is added only when a path on the server is given.
        if (urlPath != null) {
            intent.putExtra("url", server.url(urlPath));
        }
        // Called directly rather than through startService, so the service handles the intent
        // right away on the test thread.
        service.onStartCommand(intent, 0, 1);
    }

    private void await(String action, int id) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // Each miss idles the looper, letting callbacks posted from transfer threads run and
        // broadcast. After 10 s the assertion ends the test with the message "no" plus the action.
        while (broadcast(action, id) == null) {
            assertTrue("no " + action, System.currentTimeMillis() < deadline);
            idleFor(20);
        }
    }

    private static void idleFor(long ms) throws InterruptedException {
        // Runs what is due now, sleeps in real time so worker threads progress, then advances the
        // looper clock by the same span so posts delayed within it also run.
        ShadowLooper.idleMainLooper();
        Thread.sleep(ms);
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static Intent broadcast(String action, int id) {
        // Scans every broadcast sent on the app so far, so a match sent earlier in the same test
        // also counts. An intent without an id reads as 0.
        for (Intent intent : shadowOf(BrowserApp.getInstance()).getBroadcastIntents()) {
            if (intent.getAction().equals(ACTION + action) && intent.getIntExtra("id", 0) == id) {
                return intent;
            }
        }
        return null;
    }

    private static Notification notification(int id) {
        // Returns null when no notification with this id is posted, or once it has been cancelled.
        return shadowOf((NotificationManager) BrowserApp.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static DownloadDatabase db() {
        return BrowserApp.getInstance().downloadDatabase;
    }
}
