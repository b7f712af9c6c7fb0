/*
 * Gives the app its typed settings as getter and setter pairs over a private SharedPreferences
 * file, with each default written into its getter. Setters go through two small helpers that write
 * one key per edit and save it with apply. resetAll wipes the file in a single edit but carries
 * over two flags: the video tip and the rating prompt. The password getter is the exception, since
 * it reads the application object instead of the file.
 */
package mobi.melvevo.downloadvideoplus.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import mobi.melvevo.downloadvideoplus.app.BrowserApp;

/**
 * The app's settings, kept in the SharedPreferences file "settings". Every getter returns its
 * default until a value was set. The password is not a setting: it lives with BrowserApp.
 */
public final class PreferenceManager {

    /**
     * These strings are the stored keys. Renaming one orphans the value saved under the old name,
     * and the getter falls back to its default.
     */
    private static final String HOMEPAGE = "homepage";
    private static final String HISTORY_ENABLED = "historyEnabled";
    private static final String AUTO_DETECT_VIDEO = "autoDetectVideo";
    private static final String DOWNLOAD_VIA_WIFI_ONLY = "downloadViaWifiOnly";
    private static final String RESTORE_TABS = "restoreTabs";
    private static final String DOWNLOAD_DIRECTORY = "downloadDirectory";
    private static final String THEME_MODE = "themeMode";
    private static final String COLOR_MODE = "colorMode";
    private static final String SHOW_VIDEO_TIP = "showVideoTip";
    private static final String ASK_RATING = "askRating";
    private static final String LOCATION = "location";
    private static final String THIRD_PARTY_COOKIES = "thirdPartyCookies";
    private static final String SAVE_PASSWORDS = "savePasswords";
    private static final String CLEAR_CACHE_EXIT = "clearCacheExit";
    private static final String CLEAR_HISTORY_EXIT = "clearHistoryExit";
    private static final String CLEAR_COOKIES_EXIT = "clearCookiesExit";
    private static final String CLEAR_WEB_STORAGE_EXIT = "clearWebStorageExit";
    private static final String DO_NOT_TRACK = "doNotTrack";
    private static final String REMOVE_IDENTIFYING_HEADERS = "removeIdentifyingHeaders";

    /**
     * Each method reads or writes this one file, so every PreferenceManager built from any context
     * sees the same values.
     */
    private final SharedPreferences preferences;

    /**
     * MODE_PRIVATE keeps the "settings" file readable only by this app.
     */
    public PreferenceManager(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Puts every setting back to its default. Whether the video tip was hidden and the rating
     * dialog turned off are kept, being answers rather than settings.
     */
    public void resetAll() {
        // Both flags are read before the edit, because clear removes them too. In one editor the
        // clear always runs before the puts, whatever the call order, so the two values survive.
        boolean showVideoTip = shouldShowVideoTip();
        boolean askRating = shouldAskRating();
        preferences.edit()
                .clear()
                .putBoolean(SHOW_VIDEO_TIP, showVideoTip)
                .putBoolean(ASK_RATING, askRating)
                .apply();
    }

    /**
     * The password BrowserApp keeps, null when none was set.
     */
    public String getPassword(Context context) {
        // The cast throws ClassCastException if the application object is not a BrowserApp.
        return ((BrowserApp) context.getApplicationContext()).getPassword();
    }

    public String getHomepage() {
        // With nothing stored, this returns "about:home".
        return preferences.getString(HOMEPAGE, "about:home");
    }

    public void setHomepage(String homepage) {
        putString(HOMEPAGE, homepage);
    }

    /**
     * History is on by default, unlike most of the privacy switches here, which default to false.
     */
    public boolean getHistoryEnabled() {
        return preferences.getBoolean(HISTORY_ENABLED, true);
    }

    public void setHistoryEnabled(boolean enabled) {
        putBoolean(HISTORY_ENABLED, enabled);
    }

    public boolean getAutoDetectVideo() {
        return preferences.getBoolean(AUTO_DETECT_VIDEO, false);
    }

    public void setAutoDetectVideo(boolean enabled) {
        putBoolean(AUTO_DETECT_VIDEO, enabled);
    }

    public boolean getDownloadViaWifiOnly() {
        return preferences.getBoolean(DOWNLOAD_VIA_WIFI_ONLY, false);
    }

    public void setDownloadViaWifiOnly(boolean enabled) {
        putBoolean(DOWNLOAD_VIA_WIFI_ONLY, enabled);
    }

    public boolean getRestoreTabs() {
        return preferences.getBoolean(RESTORE_TABS, false);
    }

    public void setRestoreTabs(boolean enabled) {
        putBoolean(RESTORE_TABS, enabled);
    }

    /**
     * Defaults to the public Downloads directory of external storage.
     */
    public String getDownloadDirectory() {
        // The default path is computed on every call, even when a directory has been stored, since
        // Java evaluates the argument before getString runs.
        return preferences.getString(DOWNLOAD_DIRECTORY,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());
    }

    public void setDownloadDirectory(String directory) {
        putString(DOWNLOAD_DIRECTORY, directory);
    }

    /**
     * 0 light, 1 dark, 2 black.
     */
    public int getThemeMode() {
        // Defaults to 0, the light theme, when no value has been stored.
        return preferences.getInt(THEME_MODE, 0);
    }

    public boolean getColorModeEnabled() {
        // Defaults to true when no value has been stored.
        return preferences.getBoolean(COLOR_MODE, true);
    }

    /**
     * True until hideVideoTip was called.
     */
    public boolean shouldShowVideoTip() {
        // Together with shouldAskRating, this is the only flag that resetAll carries across a
        // reset.
        return preferences.getBoolean(SHOW_VIDEO_TIP, true);
    }

    public void hideVideoTip() {
        putBoolean(SHOW_VIDEO_TIP, false);
    }

    /**
     * True until disableRateDialog was called.
     */
    public boolean shouldAskRating() {
        return preferences.getBoolean(ASK_RATING, true);
    }

    public void disableRateDialog() {
        putBoolean(ASK_RATING, false);
    }

    public boolean isLocationEnabled() {
        return preferences.getBoolean(LOCATION, false);
    }

    public void setLocationEnabled(boolean enabled) {
        putBoolean(LOCATION, enabled);
    }

    public boolean isThirdPartyCookies() {
        return preferences.getBoolean(THIRD_PARTY_COOKIES, false);
    }

    public void setThirdPartyCookies(boolean enabled) {
        putBoolean(THIRD_PARTY_COOKIES, enabled);
    }

    /**
     * Password saving defaults to true, so it is on until it is turned off.
     */
    public boolean isPasswordSaved() {
        return preferences.getBoolean(SAVE_PASSWORDS, true);
    }

    public void setPasswordSaved(boolean enabled) {
        putBoolean(SAVE_PASSWORDS, enabled);
    }

    public boolean isClearCacheOnExit() {
        return preferences.getBoolean(CLEAR_CACHE_EXIT, false);
    }

    public void setClearCacheOnExit(boolean enabled) {
        putBoolean(CLEAR_CACHE_EXIT, enabled);
    }

    public boolean isClearHistoryOnExit() {
        return preferences.getBoolean(CLEAR_HISTORY_EXIT, false);
    }

    public void setClearHistoryOnExit(boolean enabled) {
        putBoolean(CLEAR_HISTORY_EXIT, enabled);
    }

    public boolean isClearCookiesOnExit() {
        return preferences.getBoolean(CLEAR_COOKIES_EXIT, false);
    }

    public void setClearCookiesOnExit(boolean enabled) {
        putBoolean(CLEAR_COOKIES_EXIT, enabled);
    }

    public boolean isClearWebStorageOnExit() {
        return preferences.getBoolean(CLEAR_WEB_STORAGE_EXIT, false);
    }

    public void setClearWebStorageOnExit(boolean enabled) {
        putBoolean(CLEAR_WEB_STORAGE_EXIT, enabled);
    }

    public boolean isDoNotTrack() {
        return preferences.getBoolean(DO_NOT_TRACK, false);
    }

    public void setDoNotTrack(boolean enabled) {
        putBoolean(DO_NOT_TRACK, enabled);
    }

    public boolean isRemoveIdentifyingHeaders() {
        return preferences.getBoolean(REMOVE_IDENTIFYING_HEADERS, false);
    }

    public void setRemoveIdentifyingHeaders(boolean enabled) {
        putBoolean(REMOVE_IDENTIFYING_HEADERS, enabled);
    }

    /**
     * apply updates the in-memory values at once, so the next getter sees the new value, and
     * writes to disk in the background without a result or error.
     */
    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Passing null removes the key, so for example setHomepage(null) makes getHomepage return
     * "about:home" again.
     */
    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
