/*
 * A static check that treats null and the empty string alike, in a class that cannot be
 * instantiated.
 */
package mobi.melvevo.downloadvideoplus.util;

public final class PasswordHelper {

    private PasswordHelper() {
    }

    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
