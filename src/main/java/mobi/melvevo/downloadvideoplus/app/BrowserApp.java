package mobi.melvevo.downloadvideoplus.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import mobi.melvevo.downloadvideoplus.download.plus.DownloadDatabase;
import mobi.melvevo.downloadvideoplus.injection.AppComponent;

/**
 * The Application. Holds the app component, the shared executors, the download database, the
 * Volley queue, and the account (password, email, registered flag) in the SharedPreferences file
 * "account", apart from the settings so that a settings reset leaves it alone.
 */
public class BrowserApp extends Application {

    private static final String TAG = "BrowserApp";
    private static final String PASSWORD = "password";
    private static final String EMAIL = "email";
    private static final String REGISTERED = "registered";

    private static final Executor executor = Executors.newFixedThreadPool(4);
    private static final Executor ioExecutor = Executors.newSingleThreadExecutor();

    private static BrowserApp instance;
    private static AppComponent appComponent;
    private static boolean debug;

    public DownloadDatabase downloadDatabase;

    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        appComponent = new AppComponent(this);
        downloadDatabase = new DownloadDatabase(this);
        FileDownloader.setup(this);
    }

    public static BrowserApp getInstance() {
        return instance;
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * Background work of any kind.
     */
    public static Executor getExecutor() {
        return executor;
    }

    /**
     * File reads and writes, one at a time in the order given.
     */
    public static Executor getIoExecutor() {
        return ioExecutor;
    }

    /**
     * True when the app is built debuggable.
     */
    public static boolean isDebug() {
        return debug;
    }

    private SharedPreferences account() {
        return getSharedPreferences("account", MODE_PRIVATE);
    }

    /**
     * The password of the private video list, null when none was set.
     */
    public String getPassword() {
        return account().getString(PASSWORD, null);
    }

    public void setPassword(String password) {
        account().edit().putString(PASSWORD, password).apply();
    }

    /**
     * The email the password is registered under, null when none was set.
     */
    public String getEmail() {
        return account().getString(EMAIL, null);
    }

    public void setEmail(String email) {
        account().edit().putString(EMAIL, email).apply();
    }

    /**
     * Whether the account server accepted the last registration.
     */
    public boolean isRegistered() {
        return account().getBoolean(REGISTERED, false);
    }

    public void setRegistered(boolean registered) {
        account().edit().putBoolean(REGISTERED, registered).apply();
    }

    /**
     * The folder private videos are moved to, "private" under the app's files directory. Created
     * when missing.
     */
    public String getPrivateDirectory() {
        File directory = new File(getFilesDir(), "private");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory.getAbsolutePath();
    }

    /**
     * The app's Volley queue, created on first use.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * Queues the request under the tag, or under this class's tag when none is given.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }
}
