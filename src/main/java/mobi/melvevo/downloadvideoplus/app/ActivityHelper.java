package mobi.melvevo.downloadvideoplus.app;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Log and keyboard helpers shared by the activities, fragments and services. Log lines go to
 * android.util.Log under a tag made from the caller's class name.
 */
public final class ActivityHelper {

    private static final String TAG = "ActivityHelper";

    private ActivityHelper() {
    }

    /**
     * The log tag for an object: its simple class name, or the last part of its class name for
     * anonymous classes.
     */
    public static String getTag(Object source) {
        Class<?> type = source.getClass();
        String name = type.getSimpleName();
        if (name.isEmpty()) {
            name = type.getName();
            name = name.substring(name.lastIndexOf('.') + 1);
        }
        return name;
    }

    /**
     * Logs the name of the calling method under the source's tag.
     */
    public static void log(Object source) {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        String method = trace.length > 1 ? trace[1].getMethodName() : "";
        Log.d(getTag(source), method);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, Throwable throwable) {
        Log.d(tag, String.valueOf(throwable), throwable);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logError(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    /**
     * Hides the soft keyboard from the view that has the focus, if any.
     */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Logs that the activity has set up its screen.
     */
    public static void init(Activity activity) {
        Log.d(getTag(activity), "init");
    }

    /**
     * Gets the activity ready for a dialog: the keyboard is hidden first.
     */
    public static void prepare(Activity activity) {
        hideKeyboard(activity);
    }

    /**
     * Logs that the fragment is about to request an ad.
     */
    public static void prepareAd(Fragment fragment) {
        Log.d(getTag(fragment), "ad request");
    }

    /**
     * Logs that the activity is refreshing what it shows.
     */
    public static void refresh(Activity activity) {
        Log.d(getTag(activity), "refresh");
    }

    /**
     * Logs that the source (a service, for instance) is setting itself up for work.
     */
    public static void setup(Object source) {
        Log.d(getTag(source), "setup");
    }

    /**
     * A drawer menu item was clicked: the keyboard is hidden.
     */
    public static void handleMenuClick(Activity activity) {
        hideKeyboard(activity);
    }
}
