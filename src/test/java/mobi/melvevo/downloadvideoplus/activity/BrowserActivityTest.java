/*
 * Drives MainActivity end to end under Robolectric. Each test builds the activity through start or
 * show, which cache the tabs manager and the left drawer, then acts through drawer buttons, the
 * address bar, menu items and dialog lists. Outcomes are read from ShadowWebView records such as
 * the last loaded URL and reload, back and forward counts. Posted main-looper work is advanced
 * with idle, while await polls for results of background work for up to ten seconds. Tests needing
 * real HTTP use TestServer inside try-with-resources so it is closed at the end.
 */
package mobi.melvevo.downloadvideoplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import com.anthonycr.a.r;
import com.anthonycr.a.s;
import com.anthonycr.a.t;
import com.anthonycr.a.u;

import mobi.melvevo.downloadvideoplus.TestServer;
import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.database.BookmarkDatabase;
import mobi.melvevo.downloadvideoplus.database.BookmarkItem;
import mobi.melvevo.downloadvideoplus.preference.PreferenceManager;
import mobi.melvevo.downloadvideoplus.view.LightningView;
import mobi.melvevo.downloadvideopro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * The browser's jobs through MainActivity and its tabs and bookmarks drawer. Robolectric's WebView
 * loads nothing: the tests call the tab's WebViewClient and WebChromeClient as the engine would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserActivityTest {

    /**
     * Tests change preferences and bookmarks through these before calling start, so the activity
     * finds them when it is created.
     */
    private final PreferenceManager prefs = BrowserApp.getAppComponent().preferenceManager();
    private final BookmarkDatabase bookmarks = BrowserApp.getAppComponent().bookmarkDatabase();
    private MainActivity activity;
    private TabsManager tabs;
    private View drawer;

    /**
     * setup takes the activity through create, start and resume and makes it visible, so its first
     * tab and drawer exist when show reads them.
     */
    private void start() {
        show(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /**
     * Kept apart from start so a test holding an ActivityController can point the fields at the
     * recreated activity, as the rotation test does.
     */
    private void show(MainActivity activity) {
        this.activity = activity;
        tabs = activity.getTabsManager();
        drawer = activity.findViewById(R.id.left_drawer);
    }

    /**
     * Advances 600 ms of the main looper's clock, running posted and delayed tasks such as row
     * background transitions, without real waiting.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /**
     * Idles the main looper each round so results posted back from other threads land, then fails
     * once ten seconds of wall time pass; at 20 ms a round that is about 500 checks.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Looks the id up only inside the left drawer, and idles afterwards so work the click posted
     * is done before the test asserts.
     */
    private void click(int id) {
        drawer.findViewById(id).performClick();
        idle();
    }

    private void type(String text) {
        EditText address = activity.findViewById(R.id.address_bar);
        address.setText(text);
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
    }

    private LightningView tab(int position) {
        return tabs.getTabAtPosition(position);
    }

    private static ShadowWebView web(LightningView tab) {
        return shadowOf(tab.getWebView());
    }

    /**
     * Idles first so the list has bound pending adapter changes; a row not bound yet gives a null
     * holder and this line would throw.
     */
    private View tabRow(int position) {
        idle();
        return ((RecyclerView) drawer.findViewById(R.id.tabs_list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Picks a row of the latest dialog's list by position; the tab dialog, for example, closes on
     * 0 and reloads on 1.
     */
    private static void choose(int option) {
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        options.performItemClick(null, option, 0);
        idle();
    }

    /** Opens the bookmarks page once the drawer has built its bookmark list. */
    private ListView bookmarkList() throws InterruptedException {
        ListView list = drawer.findViewById(R.id.bookmark_list);
        // The drawer sets this adapter only when its background load is done, so the page is
        // opened after that.
        await(() -> list.getAdapter() != null);
        click(R.id.item_menu_bookmarks);
        return list;
    }

    /**
     * Compares each item by its toString, which these tests expect to be the shown title of a
     * bookmark or folder.
     */
    private static List<String> rows(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(list.getItemAtPosition(i).toString());
        }
        return titles;
    }

    private static BookmarkItem bookmark(String url, String title, String folder) {
        BookmarkItem item = new BookmarkItem(url, title);
        item.setFolder(folder);
        return item;
    }

    /**
     * The cast assumes the tab row's favicon is held as a BitmapDrawable.
     */
    private static Bitmap bitmapOf(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.faviconTab)).getDrawable()).getBitmap();
    }

    @Test
    public void startsOnHomepageLoadsTypedUrlAndMenuOpensSettings() {
        prefs.setHomepage("http://home.test/");
        start();
        assertEquals("http://home.test/", web(tabs.getCurrentTab()).getLastLoadedUrl());
        type("example.com");
        assertEquals("http://example.com", web(tabs.getCurrentTab()).getLastLoadedUrl());
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_privacy);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsListShowsTitlesAndFaviconsForegroundApart() {
        start();
        click(R.id.new_tab_button);
        LightningView first = tab(0);
        // Title goes to one tab and icon to the other so each row is checked against its own tab;
        // tab 1, given no title, shows its about:home address through getTitle.
        Bitmap icon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        web(first).getWebChromeClient().onReceivedTitle(first.getWebView(), "First page");
        web(tab(1)).getWebChromeClient().onReceivedIcon(tab(1).getWebView(), icon);
        assertEquals("First page", ((TextView) tabRow(0).findViewById(R.id.textTab)).getText().toString());
        assertEquals("about:home", ((TextView) tabRow(1).findViewById(R.id.textTab)).getText().toString());
        assertSame(icon, bitmapOf(tabRow(1)));
        // a background tab shows a faded copy of its favicon
        assertNotSame(first.getFavicon(), bitmapOf(tabRow(0)));
    }

    @Test
    public void newShowCloseAndReopenTabs() {
        start();
        type("http://first.test/");
        click(R.id.new_tab_button);
        assertEquals(2, tabs.size());
        assertSame(tab(1), tabs.getCurrentTab());
        // Tapping a row makes that tab current and puts its WebView as the first child of
        // browser_content.
        tabRow(0).performClick();
        LightningView first = tab(0);
        assertSame(first, tabs.getCurrentTab());
        assertSame(first.getWebView(), ((ViewGroup) activity.findViewById(R.id.browser_content)).getChildAt(0));
        View delete = tabRow(0).findViewById(R.id.deleteAction);
        delete.performClick();
        delete.performClick(); // taps on the row while it goes away do nothing
        ((View) delete.getParent()).performLongClick();
        // Neither the repeated tap nor the long press on the row being removed may open the tab
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, tabs.size());
        assertTrue(web(first).wasDestroyCalled());
        assertSame(tab(0), tabs.getCurrentTab());
        // A long press on the new-tab button reopens the closed tab after the remaining one and
        // makes it current.
        drawer.findViewById(R.id.new_tab_button).performLongClick();
        assertEquals(Arrays.asList("about:home", "http://first.test/"), tabs.getUrls());
        assertSame(tab(1), tabs.getCurrentTab());
    }

    /** Whether the row's background ends on the selected colour once its transition has run. */
    private static boolean shaded(View row) {
        // Draws once to start the background transition, idles so it runs to its end, then clears
        // the pixel and draws again; a transparent result means the unselected look.
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Drawable background = row.getBackground();
        background.setBounds(0, 0, 1, 1);
        background.draw(new Canvas(pixel));
        idle();
        pixel.eraseColor(Color.TRANSPARENT);
        background.draw(new Canvas(pixel));
        return pixel.getPixel(0, 0) != Color.TRANSPARENT;
    }

    @Test
    public void closeAndReopenOrder() {
        start();
        type("http://a.test/");
        click(R.id.new_tab_button);
        type("http://b.test/");
        click(R.id.new_tab_button);
        LightningView current = tabs.getCurrentTab();
        // closing background tabs keeps the current one in front
        tabRow(0).findViewById(R.id.deleteAction).performClick();
        tabRow(0).findViewById(R.id.deleteAction).performClick();
        assertSame(current, tabs.getCurrentTab());
        // the last closed comes back, once
        drawer.findViewById(R.id.new_tab_button).performLongClick();
        drawer.findViewById(R.id.new_tab_button).performLongClick();
        // Tabs were a.test, b.test, about:home; closing row 0 twice removed a.test then b.test, so
        // b.test alone comes back, after about:home.
        assertEquals(Arrays.asList("about:home", "http://b.test/"), tabs.getUrls());
        // only the front tab's row is shaded
        assertFalse(shaded(tabRow(0)));
        assertTrue(shaded(tabRow(1)));
        // closing the only tab leaves a homepage tab
        tabRow(1).findViewById(R.id.deleteAction).performClick();
        tabRow(0).findViewById(R.id.deleteAction).performClick();
        assertEquals(Arrays.asList("about:home"), tabs.getUrls());
        assertSame(tab(0), tabs.getCurrentTab());
    }

    @Test
    public void tabLongPressReloadsOrClosesIt() {
        start();
        click(R.id.new_tab_button);
        LightningView first = tab(0);
        // Option 1 reloads the long-pressed tab and option 0 closes it, after which the second tab
        // moves to position 0.
        tabRow(0).performLongClick();
        choose(1);
        assertEquals(1, web(first).getReloadInvocations());
        tabRow(0).performLongClick();
        choose(0);
        assertEquals(1, tabs.size());
        assertNotSame(first, tab(0));
    }

    @Test
    public void backForwardAndHome() {
        prefs.setHomepage("http://home.test/");
        start();
        ShadowWebView web = web(tabs.getCurrentTab());
        // Pushed entries give the WebView history, so the back and forward clicks have somewhere
        // to move.
        web.pushEntryToHistory("http://a.test/");
        web.pushEntryToHistory("http://b.test/");
        click(R.id.action_back);
        assertEquals(1, web.getGoBackInvocations());
        click(R.id.action_forward);
        assertEquals(1, web.getGoForwardInvocations());
        // Home loads the homepage preference even after another URL was typed, and writes it into
        // the address bar.
        type("http://c.test/");
        click(R.id.action_home);
        assertEquals("http://home.test/", web.getLastLoadedUrl());
        assertEquals("http://home.test/", ((EditText) activity.findViewById(R.id.address_bar)).getText().toString());
    }

    @Test
    public void desktopModeTogglesUserAgentAndReloads() {
        start();
        // The same WebSettings object is read after each click: the first toggle sets the desktop
        // agent, whose string has X11, and the second must restore the exact original, each with
        // one reload.
        WebSettings settings = tabs.getCurrentTab().getWebView().getSettings();
        String mobile = settings.getUserAgentString();
        click(R.id.action_toggle_desktop);
        assertTrue(settings.getUserAgentString().contains("X11"));
        assertEquals(1, web(tabs.getCurrentTab()).getReloadInvocations());
        click(R.id.action_toggle_desktop);
        assertEquals(mobile, settings.getUserAgentString());
        assertEquals(2, web(tabs.getCurrentTab()).getReloadInvocations());
    }

    @Test
    public void readingModeShowsThePagesText() throws Exception {
        // The page mixes markup, script, a comment and entities so the extracted text shows each
        // handled: &amp; becomes &, &nbsp; a space, script and comment drop out, paragraphs join
        // with a blank line.
        String html = "<html><head><title>Tom &amp; Ann</title><script>x()</script></head>"
                + "<body><!-- c --><p>Hello <b>world</b></p><p>Bye&nbsp;now</p></body></html>";
        try (TestServer server = new TestServer().body("/a", "text/html; charset=UTF-8", html.getBytes("UTF-8"))) {
            start();
            type(server.url("/a"));
            click(R.id.action_reading);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // The reading screen gets only the page's address under the ReadingUrl extra and
            // fetches the page from the test server itself.
            assertEquals(server.url("/a"), intent.getStringExtra("ReadingUrl"));
            ReadingActivity reading = Robolectric.buildActivity(ReadingActivity.class, intent).setup().get();
            TextView text = reading.findViewById(R.id.reading_text);
            // The text holds the loading string until the fetch finishes off the main thread;
            // await idles the looper so the posted result can land.
            await(() -> !text.getText().toString().equals(reading.getString(R.string.reading_loading)));
            assertEquals("Tom & Ann", ((TextView) reading.findViewById(R.id.reading_title)).getText().toString());
            assertEquals("Hello world\n\nBye now", text.getText().toString());

            // The same intent pointed at a path the server answers with 404 must end on the
            // failure text instead.
            intent.putExtra("ReadingUrl", server.url("/missing"));
            ReadingActivity missing = Robolectric.buildActivity(ReadingActivity.class, intent).setup().get();
            TextView failed = missing.findViewById(R.id.reading_text);
            await(() -> !failed.getText().toString().equals(missing.getString(R.string.reading_loading)));
            assertEquals(missing.getString(R.string.reading_failed), failed.getText().toString());
        }
    }

    @Test
    public void starAddsOrRemovesTheCurrentPage() throws Exception {
        // The star works before the drawer's background thread has built the bookmark list.
        CountDownLatch release = new CountDownLatch(1);
        // The callback below waits on release until the finally block counts it down, so every
        // step inside try runs while it is blocked; an interrupt becomes an AssertionError.
        s.a(new t() {
            @Override
            public void a(Object subscriber) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }).a(r.d()).a((u) null);
        // finally opens the latch even when a step throws, so the waiting thread is never left
        // blocked.
        try {
            start();
            type("http://site.test/");
            web(tabs.getCurrentTab()).getWebChromeClient().onReceivedTitle(tabs.getCurrentTab().getWebView(), "Site");
            click(R.id.action_add_bookmark);
        } finally {
            release.countDown();
        }
        ImageView star = drawer.findViewById(R.id.icon_star);
        // The star shows ic_bookmark while the page is a bookmark and returns to ic_action_star
        // after the second click removes it.
        assertTrue(bookmarks.isBookmark("http://site.test/"));
        assertEquals(R.drawable.ic_bookmark, shadowOf(star.getDrawable()).getCreatedFromResId());
        // The bookmark was added while the list was still loading, so finding it here shows the
        // list picked it up.
        ListView list = bookmarkList();
        assertEquals(Arrays.asList("Site"), rows(list));
        click(R.id.action_add_bookmark);
        assertFalse(bookmarks.isBookmark("http://site.test/"));
        // Removing the bookmark empties the already open list without reopening the page.
        assertEquals(0, list.getCount());
        assertEquals(R.drawable.ic_action_star, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bookmarksPageOpensFolderAndBookmark() throws Exception {
        bookmarks.addBookmark(bookmark("http://r.test/", "Root one", ""));
        bookmarks.addBookmark(bookmark("http://w.test/", "Work one", "Work"));
        start();
        ListView list = bookmarkList();
        // An empty folder name keeps a bookmark at the root; here the root bookmark comes first,
        // then the Work folder row.
        assertEquals(Arrays.asList("Root one", "Work"), rows(list));
        // Clicking the folder row replaces the list with its bookmarks, and clicking a bookmark
        // loads it in the current tab.
        list.performItemClick(null, 1, 0);
        assertEquals(Arrays.asList("Work one"), rows(list));
        list.performItemClick(null, 0, 0);
        assertEquals("http://w.test/", web(tabs.getCurrentTab()).getLastLoadedUrl());
    }

    @Test
    public void bookmarkLongPressEditsAndDeletes() throws Exception {
        bookmarks.addBookmark(bookmark("http://a.test/", "A", ""));
        bookmarks.addBookmark(bookmark("http://b.test/", "B", ""));
        bookmarks.addBookmark(bookmark("http://w.test/", "W", "Work"));
        start();
        ListView list = bookmarkList();
        // Calls the list's long-click listener directly with a null view, the way performItemClick
        // is used for taps.
        AdapterLongPress longPress = position -> list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        longPress.at(0);
        // Option 0 of the bookmark dialog opens the edit dialog, whose positive button saves
        // title, URL and folder.
        choose(0);
        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.bookmark_title)).setText("A2");
        ((EditText) edit.findViewById(R.id.bookmark_url)).setText("http://a2.test/");
        ((EditText) edit.findViewById(R.id.bookmark_folder)).setText("Work");
        ((android.support.v7.app.AlertDialog) edit).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Moving A into Work leaves B and the Work folder at the root, while Work now holds A2
        // then W.
        assertEquals(Arrays.asList("B", "Work"), rows(list));
        assertEquals(Arrays.asList("A2", "W"), rows(bookmarks.getBookmarksFromFolder("Work")));
        bookmarks.getBookmarksFromFolder(null);

        // Row 0 is now B, and option 1 deletes it from the database and the list.
        longPress.at(0);
        choose(1);
        assertFalse(bookmarks.isBookmark("http://b.test/"));
        assertFalse(rows(list).contains("B"));
        // The last row is the Work folder; after option 0 on it the root list ends empty.
        longPress.at(list.getCount() - 1);
        choose(0);
        assertEquals(0, list.getCount());
        assertTrue(bookmarks.getBookmarksFromFolder(null).isEmpty());
    }

    private interface AdapterLongPress {
        void at(int position);
    }

    /**
     * Overload for database results, compared by getTitle instead of toString.
     */
    private static List<String> rows(List<BookmarkItem> items) {
        List<String> titles = new ArrayList<>();
        for (BookmarkItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void bookmarkRowFetchesAndKeepsFavicon() throws Exception {
        // A solid red 8 by 8 PNG served as /favicon.ico lets the test tell the fetched icon from a
        // default by size and colour.
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xffff0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (TestServer server = new TestServer().body("/favicon.ico", "image/png", png.toByteArray())) {
            bookmarks.addBookmark(bookmark(server.url("/page"), "Page", ""));
            start();
            ListView list = bookmarkList();
            BookmarkItem item = (BookmarkItem) list.getItemAtPosition(0);
            // The row fetches the icon in the background and the item's bitmap is set when it
            // arrives.
            await(() -> item.getBitmap() != null);
            assertEquals(8, item.getBitmap().getWidth());
            assertEquals(0xffff0000, item.getBitmap().getPixel(4, 4));
            // The icon is also written to the cache directory under a name built from the page's
            // host, here 127.0.0.1.
            assertTrue(new File(activity.getCacheDir(), "favicon-127.0.0.1.png").exists());
        }
        // Bound again on a new screen, the row takes the icon from the cache: the server is gone.
        start();
        BookmarkItem cached = (BookmarkItem) bookmarkList().getItemAtPosition(0);
        // The try block has closed the server, so this bitmap can only come from the cached file.
        await(() -> cached.getBitmap() != null);
        assertEquals(0xffff0000, cached.getBitmap().getPixel(4, 4));
    }

    @Test
    public void historyKeptOnlyWhileEnabled() {
        start();
        LightningView tab = tabs.getCurrentTab();
        web(tab).getWebChromeClient().onReceivedTitle(tab.getWebView(), "One");
        // Three finishes give one visit: about:blank is skipped by the about: check and two.test
        // because history is turned off before it.
        web(tab).getWebViewClient().onPageFinished(tab.getWebView(), "http://one.test/");
        web(tab).getWebViewClient().onPageFinished(tab.getWebView(), "about:blank");
        prefs.setHistoryEnabled(false);
        web(tab).getWebViewClient().onPageFinished(tab.getWebView(), "http://two.test/");
        assertEquals(Arrays.asList("http://one.test/"), BrowserApp.getAppComponent().browserDatabase().getHistoryUrls());
    }

    @Test
    public void rotationKeepsTheOpenTabs() {
        // configurationChange recreates the activity, so show re-reads the tabs and drawer from
        // the new instance before checking the typed URL survived.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        show(controller.get());
        type("http://a.test/");
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        show(controller.configurationChange(landscape).get());
        assertEquals(Arrays.asList("http://a.test/"), tabs.getUrls());
    }

    @Test
    public void restoreTabsReopensTheOpenTabs() throws Exception {
        prefs.setRestoreTabs(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        show(controller.get());
        type("http://a.test/");
        click(R.id.new_tab_button);
        type("http://b.test/");
        // Tearing the activity down with restoreTabs on lets it save its tabs; the latch then
        // waits for a task queued on the IO executor after that before a new activity reads them.
        controller.pause().stop().destroy();
        CountDownLatch saved = new CountDownLatch(1);
        BrowserApp.getIoExecutor().execute(saved::countDown);
        saved.await();
        start();
        assertEquals(Arrays.asList("http://a.test/", "http://b.test/"), tabs.getUrls());
        // The tab that was current when saved, b.test, is current again, and the background tab's
        // page is loaded as well as listed.
        assertSame(tab(1), tabs.getCurrentTab());
        assertEquals("http://a.test/", web(tab(0)).getLastLoadedUrl());
    }
}
