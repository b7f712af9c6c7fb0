/*
 * Drives MainActivity's download menu action end to end. load replays a page's resource URLs into
 * the current tab's WebViewClient and WebChromeClient. A menu click then starts the scan, whose
 * progress dialog and chooser are read back through ShadowDialog. The chooser's positive button
 * starts DownloadService with an ADD intent, which the test runs against a TestServer. Preferences
 * for Wi-Fi only and auto-detect are set on the app's PreferenceManager, and connectivity is faked
 * through the ConnectivityManager shadow. Two tests replace the AsyncTask executor to control when
 * scan work runs.
 */
package mobi.melvevo.downloadvideoplus.download.plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import mobi.melvevo.downloadvideoplus.TestServer;
import mobi.melvevo.downloadvideoplus.activity.MainActivity;
import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.preference.PreferenceManager;
import mobi.melvevo.downloadvideoplus.util.FileUtils;
import mobi.melvevo.downloadvideoplus.view.LightningView;
import mobi.melvevo.downloadvideopro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The browser's download action: the tab's loaded URLs go through DeepScanTask, the videos found
 * show in a DownloadLinkAdapter chooser, and the chosen one is sent to DownloadService.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoScanTest {
    /**
     * An 18-byte body and a 13-byte body, so the two videos differ in length.
     */
    private final byte[] video = "a short video body".getBytes();
    private final byte[] second = "another video".getBytes();
    private TestServer server;
    private String clip;
    private MainActivity activity;
    private LightningView tab;
    private PreferenceManager prefs;

    @Before
    public void setUp() throws Exception {
        // /same.mp4 serves the clip's bytes under another URL, so it matches only by length.
        // /two.mp4 has a length of its own.
        server = new TestServer().body("/page.html", "text/html", "<p>page".getBytes())
                .body("/clip.mp4", "video/mp4", video).body("/same.mp4", "video/mp4", video)
                .body("/two.mp4", "video/mp4", second);
        clip = server.url("/clip.mp4");
        // /go redirects to the clip's URL, so probing /go leads to a URL already seen.
        server.redirect("/go", clip);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab = activity.getTabsManager().getCurrentTab();
        prefs = BrowserApp.getAppComponent().preferenceManager();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void downloadActionScansPageAndDownloadsChosenVideo() throws Exception {
        prefs.setDownloadViaWifiOnly(true);
        // Wi-Fi only is set and the active network is Wi-Fi, so the scan is allowed.
        network(ConnectivityManager.TYPE_WIFI);
        // Probed last to first: /go leads to clip, which then repeats by URL, /same.mp4 by length.
        load("/two.mp4", "/same.mp4", "/clip.mp4", "/go", "/none.js");
        shadowOf(activity).clickMenuItem(R.id.menu_download);
        // The progress dialog shows while the scan is running.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        ListView list = chooser();
        assertEquals(2, list.getCount());
        // The first entry is the clip. The second is /two.mp4.
        TempDownloadDetail found = (TempDownloadDetail) list.getItemAtPosition(0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(clip, ((TextView) row.findViewById(R.id.item_url)).getText().toString());
        assertEquals(FileUtils.formatSize(found.size), ((TextView) row.findViewById(R.id.item_size)).getText().toString());
        // The first entry is checked without any tap.
        assertTrue(((RadioButton) row.findViewById(R.id.item_check)).isChecked());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the button's handler finish and start the service.
        ShadowLooper.idleMainLooper();

        Intent add = TestServer.nextStartedService();
        // The page title "My/Clip: 1" becomes "My_Clip_ 1": '/' and ':' each become '_', and the
        // space stays.
        String path = prefs.getDownloadDirectory() + "/My_Clip_ 1.mp4";
        assertEquals("mobi.melvevo.downloadvideoplus.service.download.action.ADD", add.getAction());
        assertEquals(clip, add.getStringExtra("url"));
        assertEquals("My_Clip_ 1", add.getStringExtra("name"));
        assertEquals(path, add.getStringExtra("path"));
        assertEquals(found.size, add.getLongExtra("size", 0));
        // The id equals what FileDownloader computes for this URL and path, so the service and the
        // library refer to the same task.
        assertEquals(FileDownloader.getImpl().create(clip).setPath(path).getId(), add.getIntExtra("id", 0));
        // A fresh service built with the intent runs the ADD.
        Robolectric.buildService(DownloadService.class, add).create().startCommand(0, 1);
        final File file = new File(path);
        await(() -> file.length() == video.length);
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
        final RecyclerView videos = activity.findViewById(R.id.list_video);
        // The drawer's video list shows the finished download.
        await(() -> videos.getAdapter().getItemCount() == 1);

        // The page's second video gets a name and a file of its own.
        shadowOf(activity).clickMenuItem(R.id.menu_download);
        list = chooser();
        // Tapping row 1 checks the second video in place of the first.
        list.getAdapter().getView(1, null, list).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        add = TestServer.nextStartedService();
        // The name is already taken by the first file, so " (2)" is appended, and the file name
        // follows the same rule.
        assertEquals("My_Clip_ 1 (2)", add.getStringExtra("name"));
        Robolectric.buildService(DownloadService.class, add).create().startCommand(0, 1);
        final File other = new File(prefs.getDownloadDirectory() + "/My_Clip_ 1 (2).mp4");
        await(() -> other.length() == second.length && videos.getAdapter().getItemCount() == 2);
        assertArrayEquals(second, Files.readAllBytes(other.toPath()));
        // The first file keeps its bytes after the second download.
        assertArrayEquals(video, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void videosOfUnknownLengthAreAllOffered() throws Exception {
        // Without Content-Length the probes learn no size, yet both videos must still be offered.
        server.sendLength = false;
        load("/two.mp4", "/clip.mp4");
        shadowOf(activity).clickMenuItem(R.id.menu_download);
        assertEquals(2, chooser().getCount());
    }

    @Test
    public void pageWithoutVideoSaysNoneFound() throws Exception {
        // /page.html is text/html and /none.js is not registered, so nothing qualifies as a video.
        load("/page.html", "/none.js");
        shadowOf(activity).clickMenuItem(R.id.menu_download);
        await(() -> activity.getString(R.string.browser_no_video_found).equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog is closed once the scan reports nothing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dismissingTheScanOffersWhatWasFound() throws Exception {
        // A real thread pool lets the scan block on the stalled socket while the test thread goes
        // on.
        ExecutorService background = Executors.newCachedThreadPool();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // A listener that accepts but stays silent until the test writes. The 10 s accept timeout
        // keeps a missing probe from hanging the test.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            stalled.setSoTimeout(10000);
            load("http://127.0.0.1:" + stalled.getLocalPort() + "/slow", "/clip.mp4");
            shadowOf(activity).clickMenuItem(R.id.menu_download);
            ListView list;
            // The clip is probed first; the scan then waits on a server that answers only later.
            try (Socket probe = stalled.accept()) {
                // Dismissing the progress dialog while the scan is still blocked brings up the
                // chooser with what was found so far.
                ShadowDialog.getLatestDialog().dismiss();
                list = chooser();
                // A 9-byte video answer now lets the blocked scan finish after the chooser is
                // already showing.
                probe.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: video/mp4\r\nContent-Length: 9\r\n\r\n".getBytes());
            }
            background.shutdown();
            // Waits for the scan thread to end, so the checks below see everything it did.
            assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
            // The late video is dropped and the chooser's list does not change under it.
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(clip, ((TempDownloadDetail) list.getItemAtPosition(0)).url);
        }
    }

    @Test
    public void autoDetectFillsChooserWithoutSecondScan() throws Exception {
        prefs.setAutoDetectVideo(true);
        load("/go");
        // With auto-detect on, loading alone runs detection, and the result is kept on the tab.
        await(() -> tab.getDetectedVideos() != null);
        // With the server closed, a new scan could find nothing, so a chooser holding the clip
        // must come from the result kept on the tab.
        server.close();
        shadowOf(activity).clickMenuItem(R.id.menu_download);
        ListView list = chooser();
        assertEquals(1, list.getCount());
        assertEquals(clip, ((TempDownloadDetail) list.getItemAtPosition(0)).url);
    }

    @Test
    public void autoDetectGivesWayToAVideoLoadedAfterThePage() throws Exception {
        prefs.setAutoDetectVideo(true);
        load("/page.html");
        await(() -> tab.getDetectedVideos() != null);
        // A resource reported after detection finished must still reach the chooser, as its first
        // entry.
        shadowOf(tab.getWebView()).getWebViewClient().onLoadResource(tab.getWebView(), clip);
        shadowOf(activity).clickMenuItem(R.id.menu_download);
        assertEquals(clip, ((TempDownloadDetail) chooser().getItemAtPosition(0)).url);
    }

    @Test
    public void noScanBeforeActionWithoutAutoDetectAndNoneOffWifiWhenWifiOnly() throws Exception {
        List<Runnable> scans = new ArrayList<>();
        // Queues AsyncTask work without ever running it, so an empty list shows that no scan was
        // started.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        prefs.setDownloadViaWifiOnly(true);
        // A mobile network together with Wi-Fi only must stop the action before any scan or
        // dialog.
        network(ConnectivityManager.TYPE_MOBILE);
        load("/clip.mp4");
        shadowOf(activity).clickMenuItem(R.id.menu_download);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.browser_wifi_only), ShadowToast.getTextOfLatestToast());
        assertTrue(scans.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
        // Null means nothing was sent to the service.
        assertNull(TestServer.nextStartedService());
    }

    /**
     * Feeds the tab's clients as the engine does for the page with these resources (paths on the
     * server, or full URLs).
     */
    private void load(String... resources) {
        WebView view = tab.getWebView();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // onPageStarted comes first, then the title and each resource, and onPageFinished comes
        // last.
        String page = server.url("/page.html");
        client.onPageStarted(view, page, null);
        // The '/' and ':' in this title show up as '_' in the saved file's name.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "My/Clip: 1");
        for (String resource : resources) {
            // A resource starting with '/' is a path on the server; anything else is used as a
            // full URL.
            String url = resource.startsWith("/") ? server.url(resource) : resource;
            // Every resource goes through both hooks, as a real load reports it to each.
            client.shouldInterceptRequest(view, url);
            client.onLoadResource(view, url);
        }
        client.onPageFinished(view, page);
    }

    private void network(int type) {
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        // Reports a connected active network of the given type, which the Wi-Fi only check reads.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The list of the chooser dialog, once it shows. */
    private ListView chooser() throws Exception {
        // The progress dialog is an android.app dialog, not this support AlertDialog, so the wait
        // ends only when the chooser shows.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static ListView find(View view) {
        // Depth first, checking a view before its children, and returning the first ListView found
        // or null.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // Each miss idles the main looper and sleeps 20 ms, so posted UI work and background
        // threads both advance. After 10 s the assertion ends the test.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
