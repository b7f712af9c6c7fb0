package mobi.melvevo.downloadvideoplus.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import mobi.melvevo.downloadvideopro.R;

/**
 * Colours and icons for the light and dark themes.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * The colour a theme attribute resolves to in the context's theme.
     */
    private static int getThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }

    public static int getPrimaryColor(Context context) {
        return getThemeColor(context, R.attr.colorPrimary);
    }

    public static int getAccentColor(Context context) {
        return getThemeColor(context, R.attr.colorAccent);
    }

    public static int getLightBackgroundColor(Context context) {
        return ContextCompat.getColor(context, R.color.background_light_theme);
    }

    public static int getDarkBackgroundColor(Context context) {
        return ContextCompat.getColor(context, R.color.background_dark_theme);
    }

    /**
     * Icon colour on the light theme.
     */
    public static int getLightIconColor(Context context) {
        return ContextCompat.getColor(context, R.color.icon_light_theme);
    }

    /**
     * Icon colour on the dark theme.
     */
    public static int getDarkIconColor(Context context) {
        return ContextCompat.getColor(context, R.color.icon_dark_theme);
    }

    /**
     * Decodes a bitmap drawable. For the dark theme it is tinted with the dark theme's icon
     * colour; for the light theme it is returned as drawn.
     */
    public static Bitmap getThemedBitmap(Context context, int drawableRes, boolean dark) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), drawableRes);
        if (!dark) {
            return source;
        }
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(getDarkIconColor(context), PorterDuff.Mode.SRC_IN));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        source.recycle();
        return result;
    }
}
