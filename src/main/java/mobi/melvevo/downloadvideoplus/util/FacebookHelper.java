package mobi.melvevo.downloadvideoplus.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class FacebookHelper {
    public static String facebookPageUrl = "https://www.facebook.com/examplepage/";
    public static String facebookPageId = "";

    public static String getFacebookUrl(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // Throws when the Facebook app is not installed
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            return "fb://page/" + facebookPageId;
        } catch (PackageManager.NameNotFoundException e) {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // that exception selects the web URL.
            return facebookPageUrl;
        }
    }
}
