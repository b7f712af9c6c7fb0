package mobi.melvevo.downloadvideoplus.ads;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import mobi.melvevo.downloadvideoplus.activity.BrowserActivity;
import mobi.melvevo.downloadvideoplus.app.AdConfig;
import mobi.melvevo.downloadvideoplus.utils.AdUtils;

/**
 * Fills the ad views of the videos drawer: the banner AdView and the native ad layout. When
 * ads are off both are hidden.
 */
public class NativeAdManager {

    private final AdView adView;
    private final LinearLayout nativeAdLayout;

    public NativeAdManager(BrowserActivity activity, AdView adView, LinearLayout nativeAdLayout) {
        this.adView = adView;
        this.nativeAdLayout = nativeAdLayout;
    }

    public void load(AdConfig adConfig) {
        if (BrowserActivity.shouldShowAds()) {
            adView.setVisibility(View.VISIBLE);
            adView.a(AdUtils.newAdRequest());
        } else {
            adView.setVisibility(View.GONE);
            nativeAdLayout.setVisibility(View.GONE);
        }
    }
}
