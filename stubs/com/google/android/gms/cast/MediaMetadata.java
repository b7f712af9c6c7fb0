// Stand-in for the Cast SDK's media metadata (play-services-cast, not served to this build).
package com.google.android.gms.cast;

import java.util.HashMap;
import java.util.Map;

/**
 * Text fields (such as "com.google.android.gms.cast.metadata.TITLE") of a media item of a type
 * (1 is a movie).
 */
public class MediaMetadata {

    private final int mediaType;
    final Map<String, String> strings = new HashMap<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public void putString(String key, String value) {
        strings.put(key, value);
    }

    /**
     * @return the value, or null when none was put for the key
     */
    public String getString(String key) {
        return strings.get(key);
    }

    public int getMediaType() {
        return mediaType;
    }
}
