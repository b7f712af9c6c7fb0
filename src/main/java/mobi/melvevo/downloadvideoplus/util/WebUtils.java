package mobi.melvevo.downloadvideoplus.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebViewDatabase;

import mobi.melvevo.downloadvideoplus.database.BrowserDatabase;

/**
 * Clears what browsing leaves behind. Both methods may be called from any thread.
 */
public final class WebUtils {

    private WebUtils() {
    }

    /**
     * Empties the app's history and the WebView's saved form data and HTTP auth logins.
     */
    public static void clearHistory(Context context, BrowserDatabase database) {
        database.clearHistory();
        WebViewDatabase webViewDatabase = WebViewDatabase.getInstance(context);
        webViewDatabase.clearFormData();
        webViewDatabase.clearHttpAuthUsernamePassword();
    }

    /**
     * Removes all cookies. The work is posted to the main thread, since CookieManager wants a
     * Looper on the calling thread, so it is done shortly after this returns.
     */
    @SuppressWarnings("deprecation")
    public static void clearCookies(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CookieManager cookieManager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.removeAllCookies(null);
                    cookieManager.flush();
                } else {
                    CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
                    syncManager.startSync();
                    cookieManager.removeAllCookie();
                    syncManager.stopSync();
                    syncManager.sync();
                }
            }
        });
    }
}
