/*
 * Draws the status bar notification for one download, built once in the constructor and reused for
 * every update. The constructor creates the "download_video" channel on Android 8 and later, and
 * points a tap at MainActivity. show maps FileDownloader status codes to a status text and
 * progress bar setting, then posts under the download's id, so each call replaces the previous
 * notification for that download.
 */
package mobi.melvevo.downloadvideoplus.download.plus;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.liulishuo.filedownloader.notification.BaseNotificationItem;

import mobi.melvevo.downloadvideoplus.activity.MainActivity;
import mobi.melvevo.downloadvideopro.R;

public final class DownloadNotification extends BaseNotificationItem {
    PendingIntent contentIntent;
    DownloadService service;
    NotificationCompat.Builder builder;
	public DownloadNotification(final DownloadService service, final int id, final String title, final String url) {
		super(id, title, url);
        this.service = service;
        Intent startMain = new Intent(service,MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every download notification share one
        // PendingIntent to MainActivity.
        contentIntent = PendingIntent.getActivity(service,0,startMain,PendingIntent.FLAG_UPDATE_CURRENT);

        builder = new NotificationCompat.Builder(service, "download_video");
        // Channels exist only from API 26; creating an existing channel id again does not
        // duplicate it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String name = "download chanel";
            String description = "download video chanel";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel("download_video", name, importance);
            channel.setDescription(description);
            getManager().createNotificationChannel(channel);

        }
        builder.setDefaults(Notification.DEFAULT_LIGHTS)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentTitle(getTitle())
                .setContentText(url)
                .setContentIntent(contentIntent)
                .setLargeIcon(BitmapFactory.decodeResource(service.getResources(),
                        R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_file_download_white_24dp);
	}

	@Override
	public void show(final boolean statusChanged, final int status, final boolean isRenewed) {
		String statusText = "";
        Uri defaultSoundUri;
		// The case values are FileDownloader status codes, labelled in the comments beside them.
		switch (status) {
			case 1: { // pending
                builder.setOngoing(true);
                statusText = service.getBaseContext().getString(R.string.item_download_status_pending);
			}
				break;
			case 3: { // progress
                // The bar is indeterminate until show runs with isRenewed true, then shows sofar
                // out of total.
                builder.setOngoing(true).setProgress(getTotal(), getSofar(), !isRenewed);
                statusText = service.getBaseContext().getString(R.string.item_download_status_progress);
			}
				break;
			case 6: // started
			{
                builder.setOngoing(true);
                builder.setProgress(getTotal(), getSofar(), !isRenewed);
                statusText = service.getBaseContext().getString(R.string.item_download_status_started);
			}
				break;
			case -3: // completed
			{
                defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
                // Completion makes the notification dismissable, plays the default notification
                // sound and removes the bar by passing a max of 0.
                builder.setOngoing(false).setSound(defaultSoundUri).setProgress(0, 0, false);
                statusText = service.getBaseContext().getString(R.string.item_download_status_completed);
			}
				break;
			case -1: { // error
                // Error and paused keep the notification ongoing with a determinate bar fixed at
                // the bytes reached so far.
                builder.setOngoing(true).setProgress(getTotal(), getSofar(), false);
                statusText = service.getBaseContext().getString(R.string.item_download_status_error);
			}
				break;
			case -2: { // paused
                builder.setOngoing(true).setProgress(getTotal(), getSofar(), false);
                statusText = service.getBaseContext().getString(R.string.item_download_status_paused);
            }
				break;
            case -4: { // warn
                // Only the text changes here; the ongoing flag and bar stay as the previous status
                // set them, since the builder is reused.
                statusText = service.getBaseContext().getString(R.string.item_download_status_warn);
            }
            break;
            case 5: { // retry
                builder.setOngoing(true).setProgress(getTotal(), getSofar(), !isRenewed);
                statusText = service.getBaseContext().getString(R.string.item_download_status_retry);
            }
			default:
				break;
		}

        // Replaces the url text set in the constructor with the status text.
        builder.setContentText(statusText);
        // Posting under the same id replaces the earlier notification for this download.
        this.getManager().notify(getId(), builder.build());
	}
}
