// Stand-in for the ad service's banner view (play-services-ads, not served to this build): loading
// an ad shows a plain placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A view for layouts that, once asked to load an ad, shows a grey box with the text "Ad".
 */
public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads an ad: shows the placeholder.
     */
    public void a(AdRequest request) {
        setBackgroundColor(Color.LTGRAY);
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setText("Ad");
    }
}
