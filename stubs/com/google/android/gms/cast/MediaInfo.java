// Stand-in for the Cast SDK's media description (play-services-cast, not served to this build):
// the Builder calls the app makes and the getters a player reads; it travels in Intent extras.
package com.google.android.gms.cast;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A media item: its content id (the URL to play), stream type, content type, metadata and custom
 * JSON data.
 */
public class MediaInfo implements Parcelable {

    private final String contentId;
    private int streamType;
    private String contentType;
    private MediaMetadata metadata;
    private JSONObject customData;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public int getStreamType() {
        return streamType;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * @return the metadata, or null when none was set
     */
    public MediaMetadata getMetadata() {
        return metadata;
    }

    /**
     * @return the custom data, or null when none was set
     */
    public JSONObject getCustomData() {
        return customData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Metadata goes as its type and its text fields; custom data as its JSON text.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentId);
        dest.writeInt(streamType);
        dest.writeString(contentType);
        if (metadata == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeInt(metadata.getMediaType());
            dest.writeInt(metadata.strings.size());
            for (Map.Entry<String, String> entry : metadata.strings.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeString(entry.getValue());
            }
        }
        dest.writeString(customData == null ? null : customData.toString());
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel source) {
            MediaInfo info = new MediaInfo(source.readString());
            info.streamType = source.readInt();
            info.contentType = source.readString();
            if (source.readInt() == 1) {
                info.metadata = new MediaMetadata(source.readInt());
                int count = source.readInt();
                for (int i = 0; i < count; i++) {
                    info.metadata.putString(source.readString(), source.readString());
                }
            }
            String custom = source.readString();
            if (custom != null) {
                try {
                    info.customData = new JSONObject(custom);
                } catch (JSONException e) {
                    // The text was written from a JSONObject, so it parses.
                    throw new IllegalStateException(e);
                }
            }
            return info;
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    public static class Builder {

        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            info.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            info.contentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            info.metadata = metadata;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            info.customData = customData;
            return this;
        }

        public MediaInfo build() {
            return info;
        }
    }
}
