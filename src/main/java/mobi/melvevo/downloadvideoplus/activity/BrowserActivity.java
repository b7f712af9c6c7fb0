/*
 * Runs the browser screen. TabsManager holds the open LightningView tabs, and this activity
 * mirrors each change to them in the content frame, the address field and the tabs drawer
 * fragment. The drawer fragments call back through the UIController methods, which add, show or
 * close tabs and navigate the current one. When tab restoring is on, tab URLs are written to a
 * saved bundle in onStop and read back in onCreate. The download action lists the videos of the
 * current page, scanning its loaded URLs when needed, and hands the chosen one to DownloadService.
 */
package mobi.melvevo.downloadvideoplus.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;

import mobi.melvevo.downloadvideoplus.app.ActivityHelper;
import mobi.melvevo.downloadvideoplus.app.AdConfig;
import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.controller.UIController;
import mobi.melvevo.downloadvideoplus.database.BookmarkDatabase;
import mobi.melvevo.downloadvideoplus.database.BookmarkItem;
import mobi.melvevo.downloadvideoplus.dialog.DialogUtils;
import mobi.melvevo.downloadvideoplus.download.plus.DeepScanTask;
import mobi.melvevo.downloadvideoplus.download.plus.DownloadLinkAdapter;
import mobi.melvevo.downloadvideoplus.download.plus.DownloadService;
import mobi.melvevo.downloadvideoplus.download.plus.TempDownloadDetail;
import mobi.melvevo.downloadvideoplus.fragment.TabsBookmarksFragment;
import mobi.melvevo.downloadvideoplus.fragment.VideosManagerFragment;
import mobi.melvevo.downloadvideoplus.model.ItemDownload;
import mobi.melvevo.downloadvideoplus.util.FileUtils;
import mobi.melvevo.downloadvideoplus.utils.ThemeUtils;
import mobi.melvevo.downloadvideoplus.view.LightningView;
import mobi.melvevo.downloadvideopro.R;

/**
 * The browser screen: an address field, the current tab's WebView, the tabs and bookmarks drawer
 * on the left and the downloaded videos drawer on the right.
 */
public abstract class BrowserActivity extends ThemableBrowserActivity implements UIController {

    /**
     * File name of the bundle that keeps the open tabs' URLs between runs; KEY_URLS is the key of
     * the list inside it.
     */
    private static final String SAVED_TABS = "SAVED_TABS";
    private static final String KEY_URLS = "URLS";
    /**
     * Fragment tags, used to find the drawer fragments again after the activity is re-created.
     */
    private static final String TAG_TABS = "tabs_bookmarks";
    private static final String TAG_VIDEOS = "videos_manager";

    /**
     * Sole owner of the tabs for this activity: every tab change goes through it first, and then
     * the views are brought in line.
     */
    private final TabsManager tabsManager = new TabsManager();

    private DrawerLayout drawerLayout;
    private FrameLayout contentFrame;
    private EditText addressBar;
    /**
     * Set in onCreate, either newly added or found again by tag; the drawer listener and most
     * UIController methods use them without a null check.
     */
    private TabsBookmarksFragment tabsFragment;
    private VideosManagerFragment videosFragment;

    /**
     * Ads are always shown.
     */
    public static boolean shouldShowAds() {
        return true;
    }

    public static boolean isTipEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The toolbar is looked up after setContentView because it comes from the activity_main
        // layout.
        setSupportActionBar((Toolbar) findViewById(R.id.browser_toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawerLayout = findViewById(R.id.drawer_layout);
        contentFrame = findViewById(R.id.browser_content);
        addressBar = findViewById(R.id.address_bar);
        addressBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts both the keyboard's Go action (event is null then) and a hardware Enter.
                // The ACTION_DOWN check keeps one key press from loading the URL twice, once on
                // down and once on up.
                if (actionId == EditorInfo.IME_ACTION_GO || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    loadTypedUrl(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        // Ads are refreshed each time a drawer opens. The left drawer is the tabs list; any other
        // drawer is the videos one, which also gets its rating check.
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                if (drawerView.getId() == R.id.left_drawer) {
                    tabsFragment.refreshAds();
                } else {
                    videosFragment.loadAds(new AdConfig());
                    videosFragment.checkRating();
                }
            }
        });

        // After a re-creation the fragment manager brings the drawers back by itself.
        FragmentManager fragmentManager = getSupportFragmentManager();
        tabsFragment = (TabsBookmarksFragment) fragmentManager.findFragmentByTag(TAG_TABS);
        videosFragment = (VideosManagerFragment) fragmentManager.findFragmentByTag(TAG_VIDEOS);
        // When the tabs fragment is missing, both fragments are added together. commitNow runs the
        // transaction at once, so the fragments exist before newTab below calls
        // tabsFragment.tabAdded.
        if (tabsFragment == null) {
            tabsFragment = new TabsBookmarksFragment();
            videosFragment = new VideosManagerFragment();
            fragmentManager.beginTransaction()
                    .add(R.id.left_drawer, tabsFragment, TAG_TABS)
                    .add(R.id.right_drawer, videosFragment, TAG_VIDEOS)
                    .commitNow();
        }

        // Restore example: a saved list of three URLs opens three background tabs and then shows
        // the third. A missing or empty list opens one tab on the homepage.
        ArrayList<String> savedUrls = null;
        if (preferenceManager.getRestoreTabs()) {
            Bundle saved = FileUtils.loadBundle(getApplication(), SAVED_TABS);
            if (saved != null) {
                savedUrls = saved.getStringArrayList(KEY_URLS);
            }
        }
        if (savedUrls == null || savedUrls.isEmpty()) {
            newTab(preferenceManager.getHomepage(), true);
        } else {
            for (String url : savedUrls) {
                newTab(url, false);
            }
            showTab(tabsManager.lastTabPosition());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The drawer fragments have their views from here on.
        tabsFragment.applyPreferences();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // URLs are saved in tab order, the same order onCreate reopens them in.
        if (preferenceManager.getRestoreTabs()) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(KEY_URLS, tabsManager.getUrls());
            FileUtils.saveBundle(getApplication(), bundle, SAVED_TABS);
        }
    }

    @Override
    protected void onDestroy() {
        // The tabs are destroyed before the activity's own teardown runs.
        tabsManager.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, then steps back in the tab's history, and only then
        // leaves the screen. A null tab, meaning none is current, skips the history step.
        LightningView tab = tabsManager.getCurrentTab();
        if (drawerLayout.isDrawerOpen(GravityCompat.START) || drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();
        } else if (tab != null && tab.canGoBack()) {
            tab.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_download:
                downloadVideo();
                return true;
            case R.id.menu_tabs:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
            case R.id.menu_videos:
                drawerLayout.openDrawer(GravityCompat.END);
                return true;
            case R.id.menu_settings:
                startActivity(new Intent(this, SettingActivity.class));
                return true;
            case R.id.menu_privacy:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void runAction(Runnable action) {
        runOnUiThread(action);
    }

    /**
     * Called by a tab when its URL, title or favicon changed: redraws its row, and for the
     * foreground tab the address field and the bookmark star.
     */
    public void onTabUpdated(LightningView tab) {
        // A tab that is no longer in the manager has position -1 and is ignored, so late updates
        // from it change nothing.
        int position = tabsManager.positionOf(tab);
        if (position < 0) {
            return;
        }
        tabsFragment.tabChanged(position);
        if (tab.isForegroundTab()) {
            showUrl(tab);
        }
    }

    private void showUrl(LightningView tab) {
        // While the field has focus (the user is typing), page updates do not overwrite it.
        if (!addressBar.hasFocus()) {
            addressBar.setText(tab.getUrl());
        }
        // The drawer has its views from onStart on (tabs opened in onCreate come before).
        if (tabsFragment.getView() != null) {
            tabsFragment.handleUpdatedUrl(tab.getUrl());
        }
    }

    /**
     * Loads what was typed in the address field in the current tab; http:// is added when it
     * names no scheme.
     */
    private void loadTypedUrl(String text) {
        String url = text.trim();
        if (url.isEmpty()) {
            return;
        }
        if (!url.contains("://") && !url.startsWith("about:")) {
            url = "http://" + url;
        }
        // Focus is dropped first, so that showUrl below can write the loaded URL into the field.
        addressBar.clearFocus();
        ActivityHelper.hideKeyboard(this);
        LightningView tab = tabsManager.getCurrentTab();
        tab.loadUrl(url);
        showUrl(tab);
    }

    private void newTab(String url, boolean show) {
        // The tab is created in the background; show decides whether it is brought to the front,
        // as the last position.
        tabsManager.newTab(this, url);
        tabsFragment.tabAdded();
        if (show) {
            showTab(tabsManager.lastTabPosition());
        }
    }

    @Override
    public TabsManager getTabsManager() {
        return tabsManager;
    }

    @Override
    public void newTabClicked() {
        newTab(preferenceManager.getHomepage(), true);
    }

    @Override
    public void newTabLongClicked() {
        // takeLastClosedUrl hands the URL out only once, so a second long click with no close in
        // between does nothing.
        String url = tabsManager.takeLastClosedUrl();
        if (url != null) {
            newTab(url, true);
        }
    }

    @Override
    public void showTab(int position) {
        // switchToTab also sets the foreground flag on every tab, which onTabUpdated relies on.
        LightningView tab = tabsManager.switchToTab(position);
        WebView webView = tab.getWebView();
        contentFrame.removeAllViews();
        // A view can have only one parent, so the WebView is detached from wherever it sits before
        // it is added here. removeAllViews has already dropped the previous tab's WebView.
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        contentFrame.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabsFragment.refreshTabs();
        showUrl(tab);
        drawerLayout.closeDrawers();
    }

    /**
     * Closing the current tab brings its neighbour to the front; closing the only tab opens a new
     * one on the homepage.
     */
    @Override
    public void deleteTab(int position) {
        // This is read before deleting, because TabsManager.deleteTab clears the current tab when
        // it removes it. Example: with tabs A, B, C and B current, deleting position 1 leaves A, C
        // and shows min(1, 1) = C. Deleting C at position 2 instead shows min(2, 1) = B.
        boolean current = tabsManager.getTabAtPosition(position) == tabsManager.getCurrentTab();
        tabsManager.deleteTab(position);
        tabsFragment.tabRemoved(position);
        if (tabsManager.size() == 0) {
            // The destroyed tab's WebView is taken out of the frame before the replacement tab
            // appears.
            contentFrame.removeAllViews();
            newTab(preferenceManager.getHomepage(), true);
        } else if (current) {
            showTab(Math.min(position, tabsManager.lastTabPosition()));
        }
    }

    @Override
    public void tabLongClicked(final int position) {
        // The tab itself is kept rather than its position, and closing looks its position up again
        // at click time, since other tabs may close while the dialog is open.
        final LightningView tab = tabsManager.getTabAtPosition(position);
        DialogUtils.showListDialogByRes(this, R.string.browser_tab_options,
                new DialogUtils.DialogOption(R.string.browser_close_tab) {
                    @Override
                    public void onClick() {
                        deleteTab(tabsManager.positionOf(tab));
                    }
                },
                new DialogUtils.DialogOption(R.string.browser_reload_tab) {
                    @Override
                    public void onClick() {
                        tab.reload();
                    }
                });
    }

    @Override
    public void goBack() {
        LightningView tab = tabsManager.getCurrentTab();
        if (tab.canGoBack()) {
            tab.goBack();
        }
    }

    @Override
    public void goForward() {
        LightningView tab = tabsManager.getCurrentTab();
        if (tab.canGoForward()) {
            tab.goForward();
        }
    }

    @Override
    public void goHome() {
        LightningView tab = tabsManager.getCurrentTab();
        tab.loadUrl(preferenceManager.getHomepage());
        showUrl(tab);
    }

    @Override
    public void bookmarkButtonClicked() {
        LightningView tab = tabsManager.getCurrentTab();
        // Toggles the current page: a bookmarked URL is removed, and any other URL is added with
        // the page title. handleUpdatedUrl then redraws the drawer's state for that URL.
        BookmarkItem item = new BookmarkItem(tab.getUrl(), tab.getTitle());
        BookmarkDatabase bookmarks = BrowserApp.getAppComponent().bookmarkDatabase();
        if (bookmarks.isBookmark(item.getUrl())) {
            bookmarks.deleteBookmark(item);
        } else {
            bookmarks.addBookmark(item);
        }
        tabsFragment.handleUpdatedUrl(item.getUrl());
    }

    @Override
    public void bookmarkItemClicked(BookmarkItem item) {
        LightningView tab = tabsManager.getCurrentTab();
        tab.loadUrl(item.getUrl());
        showUrl(tab);
        drawerLayout.closeDrawers();
    }

    @Override
    public int getUiColor() {
        return ThemeUtils.getPrimaryColor(this);
    }

    /**
     * The download action: offers the videos of the current page. Uses the automatic scan's
     * results when that scan is done, otherwise scans the page's URLs now with a progress dialog.
     */
    private void downloadVideo() {
        final LightningView tab = tabsManager.getCurrentTab();
        // With the Wi-Fi-only preference on, nothing is scanned or offered while off Wi-Fi.
        if (preferenceManager.getDownloadViaWifiOnly() && !isOnWifi()) {
            Toast.makeText(this, R.string.browser_wifi_only, Toast.LENGTH_LONG).show();
            return;
        }
        // A non-null list, even an empty one, is used as the finished scan result; an empty list
        // ends in the "no video" toast.
        if (tab.getDetectedVideos() != null) {
            showDownloadChooser(tab, tab.getDetectedVideos());
            return;
        }
        // The scan runs over every URL the tab has loaded. finishWith keeps the base class's
        // handling and then shows the chooser with the result.
        new DeepScanTask(this, 1) {
            @Override
            protected void finishWith(ArrayList<TempDownloadDetail> result) {
                super.finishWith(result);
                showDownloadChooser(tab, result);
            }
        }.execute(tab.getLoadedUrls());
    }

    private boolean isOnWifi() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network counts as not being on Wi-Fi.
        return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void showDownloadChooser(final LightningView tab, ArrayList<TempDownloadDetail> videos) {
        // The scan can finish after the user has left, so no dialog is shown on a finishing
        // activity.
        if (isFinishing()) {
            return;
        }
        if (videos.isEmpty()) {
            Toast.makeText(this, R.string.browser_no_video_found, Toast.LENGTH_SHORT).show();
            return;
        }
        final DownloadLinkAdapter adapter = new DownloadLinkAdapter(this, videos);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        new AlertDialog.Builder(this)
                .setTitle(R.string.browser_choose_video)
                .setView(list)
                .setPositiveButton(R.string.browser_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The file is named after the tab's title as it is at the moment of the
                        // click.
                        startDownload(tab.getTitle(), adapter.getSelectedItem());
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    /**
     * Sends the chosen link to DownloadService, named after the page, into the download directory,
     * under a name that no stored download and no file there has yet.
     */
    private void startDownload(String title, TempDownloadDetail video) {
        // Characters not allowed in file names become underscores, e.g. "News: a/b" becomes "News_
        // a_b". Numbering starts at 2 and rises until neither the download database nor the
        // directory has the name, so with "Clip" taken the name becomes "Clip (2)", then "Clip
        // (3)".
        String base = title.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        String name = base;
        for (int n = 2; BrowserApp.getInstance().downloadDatabase.hasDownloadNamed(name) || new File(
                preferenceManager.getDownloadDirectory(), ItemDownload.generateFileName(0, name)).exists(); n++) {
            name = base + " (" + n + ")";
        }
        // The path uses the same generated file name the loop checked.
        String path = preferenceManager.getDownloadDirectory() + "/" + ItemDownload.generateFileName(0, name);
        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction("mobi.melvevo.downloadvideoplus.service.download.action.ADD");
        // The id is the one FileDownloader gives a task with this URL and path; the size is
        // widened to long for the extra.
        intent.putExtra("id", FileDownloader.getImpl().create(video.url).setPath(path).getId());
        intent.putExtra("name", name);
        intent.putExtra("url", video.url);
        intent.putExtra("path", path);
        intent.putExtra("size", (long) video.size);
        startService(intent);
    }
}
