package mobi.melvevo.downloadvideoplus.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import mobi.melvevo.downloadvideoplus.activity.BrowserActivity;
import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.download.plus.DeepScanTask;
import mobi.melvevo.downloadvideoplus.download.plus.TempDownloadDetail;
import mobi.melvevo.downloadvideoplus.preference.PreferenceManager;
import mobi.melvevo.downloadvideopro.R;

/**
 * One browser tab around a WebView. It keeps the page's title, favicon and URL, and collects the
 * http(s) URLs the page loads, which the video scan probes.
 */
public class LightningView {

    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";

    private static Bitmap defaultFavicon;

    private final BrowserActivity activity;
    private final WebView webView;
    private final PreferenceManager preferenceManager;
    private final String defaultUserAgent;

    /**
     * Filled from the WebView's threads (shouldInterceptRequest runs off the UI thread).
     */
    private final Set<String> loadedUrls = Collections.synchronizedSet(new LinkedHashSet<String>());

    private String url;
    private String title;
    private Bitmap favicon;
    private boolean foreground;
    private boolean desktopMode;

    /**
     * Results of the automatic (mode 0) scan of the current page; null until that scan is done.
     */
    private ArrayList<TempDownloadDetail> detectedVideos;

    public LightningView(BrowserActivity activity, String url) {
        this.activity = activity;
        preferenceManager = BrowserApp.getAppComponent().preferenceManager();
        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        defaultUserAgent = settings.getUserAgentString();
        webView.setWebViewClient(new TabWebViewClient());
        webView.setWebChromeClient(new TabChromeClient());
        loadUrl(url);
    }

    /**
     * about: pages (about:home, about:blank, ...) open as a blank page that keeps its own address.
     */
    public void loadUrl(String url) {
        this.url = url;
        title = null;
        favicon = null;
        if (url.startsWith("about:")) {
            webView.loadUrl("about:blank");
        } else {
            webView.loadUrl(url);
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The page title, or the URL while the page has given none.
     */
    public String getTitle() {
        return TextUtils.isEmpty(title) ? url : title;
    }

    /**
     * Never null: a plain web page icon stands in until the page gives its own.
     */
    public Bitmap getFavicon() {
        if (favicon != null) {
            return favicon;
        }
        if (defaultFavicon == null) {
            defaultFavicon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_webpage);
        }
        return defaultFavicon;
    }

    public boolean isForegroundTab() {
        return foreground;
    }

    public void setForegroundTab(boolean foreground) {
        this.foreground = foreground;
    }

    /**
     * Switches between the WebView's own user agent and a desktop one. Takes effect on the next load.
     */
    public void toggleDesktopUA() {
        desktopMode = !desktopMode;
        webView.getSettings().setUserAgentString(desktopMode ? DESKTOP_USER_AGENT : defaultUserAgent);
    }

    public void reload() {
        webView.reload();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public boolean canGoForward() {
        return webView.canGoForward();
    }

    public void goBack() {
        webView.goBack();
    }

    public void goForward() {
        webView.goForward();
    }

    /**
     * The URLs the current page has loaded so far, the page itself first.
     */
    public String[] getLoadedUrls() {
        synchronized (loadedUrls) {
            return loadedUrls.toArray(new String[loadedUrls.size()]);
        }
    }

    public ArrayList<TempDownloadDetail> getDetectedVideos() {
        return detectedVideos;
    }

    public void onDestroy() {
        webView.stopLoading();
        webView.destroy();
    }

    private void collectUrl(String url) {
        // A URL new to the page (a video started after it finished) makes detected videos stale.
        if ((url.startsWith("http://") || url.startsWith("https://")) && loadedUrls.add(url)) {
            detectedVideos = null;
        }
    }

    /**
     * Probes the collected URLs without a dialog; the results wait for the download action, unless
     * the tab has moved to another page or loaded more URLs meanwhile.
     */
    private void startAutoDetect() {
        final String scannedUrl = url;
        final String[] scanned = getLoadedUrls();
        new DeepScanTask(activity, 0) {
            @Override
            protected void finishWith(ArrayList<TempDownloadDetail> result) {
                super.finishWith(result);
                if (scannedUrl.equals(url) && scanned.length == loadedUrls.size()) {
                    detectedVideos = result;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, scanned);
    }

    private class TabWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank stands in for every about: page, whose address loadUrl already keeps.
            if (!url.startsWith("about:")) {
                LightningView.this.url = url;
            }
            title = null;
            LightningView.this.favicon = favicon;
            detectedVideos = null;
            loadedUrls.clear();
            collectUrl(url);
            activity.onTabUpdated(LightningView.this);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            collectUrl(url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Newer WebViews call the WebResourceRequest variant, whose default comes here.
            collectUrl(url);
            return null;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!url.startsWith("about:")) {
                LightningView.this.url = url;
                if (preferenceManager.getHistoryEnabled()) {
                    BrowserApp.getAppComponent().browserDatabase().visitHistoryItem(url, getTitle());
                }
                if (preferenceManager.getAutoDetectVideo()) {
                    startAutoDetect();
                }
            }
            activity.onTabUpdated(LightningView.this);
        }
    }

    private class TabChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            LightningView.this.title = title;
            activity.onTabUpdated(LightningView.this);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            favicon = icon;
            activity.onTabUpdated(LightningView.this);
        }
    }
}
