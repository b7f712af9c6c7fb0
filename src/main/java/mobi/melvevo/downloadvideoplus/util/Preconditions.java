package mobi.melvevo.downloadvideoplus.util;

public final class Preconditions {

    private Preconditions() {
    }

    /**
     * Throws a RuntimeException when the object is null.
     */
    public static void checkNonNull(Object object) {
        if (object == null) {
            throw new RuntimeException("Object must not be null");
        }
    }
}
