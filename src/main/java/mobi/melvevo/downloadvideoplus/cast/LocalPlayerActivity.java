package mobi.melvevo.downloadvideoplus.cast;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;

import org.json.JSONObject;

import mobi.melvevo.downloadvideoplus.activity.VideoPlayerActivity;

/**
 * Plays the video described by the "media" extra (a MediaInfo) on this device. The local file's
 * path travels in the media's custom data as "originPath"; it is handed to the player as the
 * "path" extra.
 */
public class LocalPlayerActivity extends VideoPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        MediaInfo media = intent.getParcelableExtra("media");
        if (media != null) {
            JSONObject customData = media.getCustomData();
            if (customData != null && customData.has("originPath")) {
                intent.putExtra("path", customData.optString("originPath"));
            }
        }
        super.onCreate(savedInstanceState);
    }
}
