package mobi.melvevo.downloadvideoplus.utils;

import com.google.android.gms.ads.AdRequest;

public final class AdUtils {

    private AdUtils() {
    }

    /**
     * A new request for the ad service.
     */
    public static AdRequest newAdRequest() {
        return new AdRequest();
    }
}
