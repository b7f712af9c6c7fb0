// Stand-in for the ad service's request (play-services-ads, not served to this build).
package com.google.android.gms.ads;

/**
 * A request for an ad; it carries nothing here.
 */
public final class AdRequest {

    public AdRequest() {
    }
}
