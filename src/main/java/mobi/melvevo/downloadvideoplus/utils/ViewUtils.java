/*
 * One static helper that sets a view's background drawable.
 */
package mobi.melvevo.downloadvideoplus.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewUtils {

    private ViewUtils() {
    }

    public static void setBackground(View view, Drawable drawable) {
        // A null drawable removes the view's background.
        view.setBackground(drawable);
    }
}
