package mobi.melvevo.downloadvideoplus.util;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import java.io.Closeable;
import java.io.IOException;

public final class UiUtils {

    private UiUtils() {
    }

    /**
     * Closes the stream if there is one, ignoring a failure to close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // nothing left to do with a stream that will not close
        }
    }

    /**
     * Whether the do-not-track header and the removal of identifying headers are supported:
     * both need API level 19 (KitKat) or later.
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static void showToast(Context context, int messageRes) {
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
    }
}
