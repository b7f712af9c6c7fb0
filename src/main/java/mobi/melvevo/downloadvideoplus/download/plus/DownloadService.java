/*
 * Runs downloads in a service driven by start intents. onStartCommand reads an action and an id
 * extra, then adds, pauses, resumes or cancels a download through the FileDownloader library. New
 * downloads get a record in the app's download database before their task starts, and every task
 * reports to the one DownloadEventListener created in onCreate. After an add or a cancel, the
 * service broadcasts an intent with the same action and an id so other parts of the app can
 * update. The listener and database fields are filled in onCreate, so every command depends on
 * that having run.
 */
package mobi.melvevo.downloadvideoplus.download.plus;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.liulishuo.filedownloader.FileDownloader;


import mobi.melvevo.downloadvideoplus.app.ActivityHelper;
import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.model.ItemDownload;

public class DownloadService extends Service {

    /**
     * Clients that bind get only this empty binder, so all work is requested through start
     * intents.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Every task started here uses this as its download listener. A cancel also uses its helper to
     * drop the task's entry.
     */
    private DownloadEventListener notifier;
    private DownloadDatabase downloadStore;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The listener and database fields are filled only when unset. The method then binds the
     * downloader's own service so that tasks can run.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ActivityHelper.setup(this);
        if (notifier == null) {
            notifier = new DownloadEventListener(this);
        }
        if (downloadStore == null) {
            downloadStore = BrowserApp.getInstance().downloadDatabase;
        }
        FileDownloader.getImpl().bindService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts a sticky service. With no action to
        // run, the method only asks to stay sticky.
        if (intent == null) {
            return START_STICKY;
        }
        if (intent.getAction() != null) {
            String action = intent.getAction();
            // A missing id extra reads as 0, and the chosen branch then acts on id 0.
            int id = intent.getIntExtra("id", 0);
            ActivityHelper.setup(this);
            if (action.equals("mobi.melvevo.downloadvideoplus.service.download.action.ADD")) {
                String name = intent.getStringExtra("name");
                String url = intent.getStringExtra("url");
                String path = intent.getStringExtra("path");
                long size = intent.getLongExtra("size", 0L);
                startDownload(id, name, url, path, size);
            } else if (action.equals("mobi.melvevo.downloadvideoplus.service.download.action.CANCEL")) {
                // Pausing first stops the task before its record and file are removed below.
                FileDownloader.getImpl().pause(id);
                // The record is read before it is deleted below, because its path is needed for
                // clear(). A null result means there is nothing to delete or clear.
                ItemDownload item = downloadStore.getDownload(id);
                // Failures while dropping the notification are caught, so the record and file are
                // still removed and the cancel broadcast still goes out.
                try {
                    notifier.getHelper().remove(id);
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
                    FileDownloader.getImpl().insureServiceBind();
                } catch (Exception e) {
                    ActivityHelper.setup(this);
                }

                if (item != null) {
                    downloadStore.deleteDownload(id);
                    // Deletes the file, or an unfinished download's temp file, and the downloader's
                    // records of it.
                    FileDownloader.getImpl().clear(id, item.getPath());
                }
                // This is sent even when no record existed, so receivers learn of every cancel
                // request.
                Intent browserIntent = new Intent("mobi.melvevo.downloadvideoplus.service.download.action.CANCEL");
                browserIntent.putExtra("id", id);
                sendBroadcast(browserIntent);
            } else if (action.equals("mobi.melvevo.downloadvideoplus.service.download.action.PAUSE")) {
                // This only pauses the task. The database record and partial file stay, so a later
                // RESUME can continue it.
                FileDownloader.getImpl().pause(id);
            } else if (action.equals("mobi.melvevo.downloadvideoplus.service.download.action.RESUME")) {
                String name = intent.getStringExtra("name");
                String url = intent.getStringExtra("url");
                String path = intent.getStringExtra("path");
                // Size is 0 here because startDownload uses the size only when it creates a new
                // record, and a stored record is left as it is.
                startDownload(id, name, url, path, 0L);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Adds a database record only for an id that is not stored yet, stamped with the current time
     * and progress 1. It then starts a task for url and path with the shared listener. The
     * broadcast carries the id returned by start(), not the id argument.
     */
    private void startDownload(int id, String name, String url, String path, long size) {
        if (!downloadStore.hasDownload(id)) {
            ItemDownload download = new ItemDownload(id, name, url, path, size);
            download.setDate(System.currentTimeMillis());
            download.setProgress(1);
            downloadStore.addDownload(download);
        } else {
            downloadStore.getDownload(id);
        }
        final int taskId = FileDownloader.getImpl().create(url)
                .setPath(path)
                .setListener(notifier)
                .start();

        Intent browserIntent = new Intent("mobi.melvevo.downloadvideoplus.service.download.action.ADD");
        browserIntent.putExtra("id", taskId);
        sendBroadcast(browserIntent);
    }

    @Override
    public void onDestroy() {
        ActivityHelper.setup(this);
        super.onDestroy();
        downloadStore = null;
        // On Android O and later, downloads keep running when the service is destroyed. Earlier
        // versions pause all tasks and unbind the downloader's service.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            FileDownloader.getImpl().pauseAll();
            FileDownloader.getImpl().unBindService();
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        ActivityHelper.setup(this);
        // Removing the app's task pauses every download and unbinds on any Android version, unlike
        // onDestroy.
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
        super.onTaskRemoved(rootIntent);
    }

    public final class LocalBinder extends Binder {
    }
}
