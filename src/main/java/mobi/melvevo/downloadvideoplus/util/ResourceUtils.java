/*
 * Turns dimension resources into pixel sizes for the context's display.
 */
package mobi.melvevo.downloadvideoplus.util;

import android.content.Context;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * A dimension resource in whole pixels.
     */
    public static int getDimension(Context context, int dimenRes) {
        // getDimensionPixelSize rounds the size to whole pixels, and any nonzero size comes out as
        // at least 1.
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
