/*
 * Full-screen player that reads a local file path ("path") and a network address ("url") from the
 * launching intent and plays one of them in a single VideoView. The intent action chooses the
 * mode: "action_online" streams the url at once, and any other action plays the path, with an
 * empty action replaced by "action_offline". A failed local play leads to showErrorDialog, whose
 * second button falls back to playOnline on the same view. A failed stream leads to
 * showOnlineErrorDialog, which offers only exit.
 */
package mobi.melvevo.downloadvideoplus.activity;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import mobi.melvevo.downloadvideoplus.app.ActivityHelper;
import mobi.melvevo.downloadvideoplus.util.PasswordHelper;
import mobi.melvevo.downloadvideopro.R;

public class VideoPlayerActivity extends AppCompatActivity {
    public String action;
    VideoView videoView;
    private String videoPath;
    private String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature and fullscreen flags are applied before super.onCreate and
        // setContentView, because window features must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        ActivityHelper.init(this);
        setContentView(R.layout.activity_video_player);

        action = getIntent().getAction();
        // An action that PasswordHelper.isEmpty reports as empty is treated as offline playback.
        if (PasswordHelper.isEmpty(action)) {
            action = "action_offline";
        }
        ActivityHelper.log(this);
        videoPath = getIntent().getStringExtra("path");
        videoUrl = getIntent().getStringExtra("url");
        // The view is looked up before either branch because both the local and the online path
        // use it.
        videoView = findViewById(R.id.video);
        if ("action_online".equals(action)) {
            playOnline();
        } else {
            ActivityHelper.log(this);
            // A missing path goes straight to the error dialog, which still offers online playback
            // from the url extra.
            if (videoPath == null) {
                showErrorDialog();
            } else {
                try {
                    MediaController mediaController = new MediaController(this);
                    videoView.setMediaController(mediaController);
                    mediaController.setAnchorView(videoView);

                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(final MediaPlayer mp) {
                            ActivityHelper.log(VideoPlayerActivity.this);
                        }
                    });
                    // Returning true marks the error as handled, so VideoView shows no error popup
                    // of its own and only this dialog appears.
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            ActivityHelper.log(VideoPlayerActivity.this);
                            showErrorDialog();
                            return true;
                        }
                    });
                    videoView.setVideoPath(videoPath);
                    videoView.requestFocus();
                    // start can be called before the media is prepared; VideoView begins playback
                    // once preparation finishes.
                    videoView.start();
                } catch (Exception e) {
                    ActivityHelper.log(this);
                    showErrorDialog();
                }
            }
        }
    }

    /**
     * Exit finishes the activity, and play online retries with the url extra in the same view.
     */
    void showErrorDialog() {
        ActivityHelper.log(this);
        ActivityHelper.refresh(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.video_player_error_alert_title);
        builder.setMessage(R.string.video_player_error_alert_message);
        builder.setPositiveButton(R.string.button_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(R.string.button_play_online, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityHelper.refresh(VideoPlayerActivity.this);
                playOnline();
            }
        });
        // Skipped while the activity is finishing, so no dialog is opened on a closing screen.
        if (!isFinishing()) {
            builder.show();
        }
    }

    /**
     * Stream failures offer only exit, since no further fallback source exists.
     */
    private void showOnlineErrorDialog() {
        ActivityHelper.log(this);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.video_player_error_alert_title)
                .setMessage(R.string.video_player_error_alert_message_online)
                .setPositiveButton(R.string.button_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        if (!isFinishing()) {
            builder.show();
        }
    }

    private void playOnline() {
        ActivityHelper.log(this);
        // With an empty url this returns without playing or showing any dialog, so the screen
        // stays blank.
        if (PasswordHelper.isEmpty(videoUrl)) {
            return;
        }
        try {
            videoView.setVideoPath(videoUrl);
            MediaController mediaController = new MediaController(this);
            videoView.setMediaController(mediaController);
            mediaController.setAnchorView(videoView);
            // Replaces any offline error listener, so errors after the fallback reach the online
            // dialog, and playback is stopped after the dialog is shown.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    ActivityHelper.log(VideoPlayerActivity.this);
                    showOnlineErrorDialog();
                    videoView.stopPlayback();
                    return true;
                }
            });
            videoView.requestFocus();
            videoView.start();
        } catch (Exception e) {
            showOnlineErrorDialog();
        }
    }

    /**
     * Playback is paused whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }
}
