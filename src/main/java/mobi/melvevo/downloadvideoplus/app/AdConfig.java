package mobi.melvevo.downloadvideoplus.app;

/**
 * The ad settings the host activity hands to the ad views when a drawer opens. The ad service
 * needs no settings beyond BrowserActivity.shouldShowAds(), so it holds none.
 */
public final class AdConfig {
}
