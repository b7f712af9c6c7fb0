/*
 * Starts VideoPlayerActivity with different Intents and watches its VideoView through the
 * Robolectric shadow, which records the path it was given and whether it is started or stopped.
 * Failures are triggered by calling the view's registered error listener directly. The resulting
 * dialogs are read and answered through the latest-dialog helpers, and each helper idles the main
 * looper so that work the activity posts runs before the next assertion.
 */
package mobi.melvevo.downloadvideoplus.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.VideoView;

import mobi.melvevo.downloadvideopro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/**
 * VideoPlayerActivity: a "path" plays offline, a "url" streams under "action_online", and failures
 * show its error dialogs (the player's error callback stands for a file or stream that fails).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    /**
     * The shadow VideoView only records this address as the video path and never opens it.
     */
    static final String URL = "http://127.0.0.1:1/clip.mp4";
    VideoPlayerActivity activity;
    ShadowVideoView video;

    void start(Intent intent) {
        activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // The shadow is taken before idling so that it already exists when the activity's posted
        // work runs.
        video = shadowOf((VideoView) activity.findViewById(R.id.video));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Invokes the listener the activity registered, with fixed codes, then idles so that the
     * dialog it shows gets created.
     */
    void fail() {
        video.getOnErrorListener().onError(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    void press(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fileThatFailsOffersOnlinePlayback() {
        start(new Intent().putExtra("path", "/nowhere/clip.mp4").putExtra("url", URL));
        // With both extras present, the local path is the one tried first.
        assertEquals("/nowhere/clip.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        fail();
        assertEquals(activity.getString(R.string.video_player_error_alert_message), message());
        // The negative button of the offline error dialog switches to the url extra and starts
        // playback again.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(URL, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void noPathShowsErrorAndExitFinishes() {
        // With no extras at all, the same error dialog appears at once, and its positive button
        // finishes the activity.
        start(new Intent());
        assertEquals(activity.getString(R.string.video_player_error_alert_message), message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void streamsUrlOnlineAndFailedStreamStopsWithItsDialog() {
        // The action_online action makes the url the only source. A failure then stops playback
        // and shows the online error message.
        start(new Intent("action_online").putExtra("url", URL));
        assertEquals(URL, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        fail();
        assertEquals(activity.getString(R.string.video_player_error_alert_message_online), message());
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
