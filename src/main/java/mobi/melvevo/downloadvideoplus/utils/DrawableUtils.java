package mobi.melvevo.downloadvideoplus.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * Converts density-independent pixels to pixels with the display's density.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Mixes two colours channel by channel: amount of the first, (1 - amount) of the second.
     */
    public static int mixColor(int color1, int color2, float amount) {
        float rest = 1.0f - amount;
        int a = (int) (Color.alpha(color1) * amount + Color.alpha(color2) * rest);
        int r = (int) (Color.red(color1) * amount + Color.red(color2) * rest);
        int g = (int) (Color.green(color1) * amount + Color.green(color2) * rest);
        int b = (int) (Color.blue(color1) * amount + Color.blue(color2) * rest);
        return Color.argb(a, r, g, b);
    }

    /**
     * Fills the canvas with a tab shape, a trapezoid with slanted sides, in the given colour.
     * A shaded tab fades from the colour to a darker shade of it towards the bottom.
     */
    public static void drawTabBackground(Canvas canvas, int color, boolean shaded) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int slant = height / 2;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        if (shaded) {
            int darker = mixColor(color, Color.BLACK, 0.8f);
            paint.setShader(new LinearGradient(0, 0, 0, height, color, darker, Shader.TileMode.CLAMP));
        }

        Path path = new Path();
        path.moveTo(0, height);
        path.lineTo(slant, 0);
        path.lineTo(width - slant, 0);
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
