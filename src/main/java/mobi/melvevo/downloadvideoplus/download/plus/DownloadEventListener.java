/*
 * Turns FileDownloader task events into database updates, broadcasts and notifications. For each
 * state callback, broadcastAction first loads the task's row, stores the current FileDownloader
 * status into it and sends an Intent carrying the task id; then the base listener updates the
 * notification. create supplies one DownloadNotification per task, titled from the stored row.
 * Tasks without a stored row still get a notification but are neither updated nor broadcast.
 */
package mobi.melvevo.downloadvideoplus.download.plus;

import android.content.Intent;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;

import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.model.ItemDownload;

public final class DownloadEventListener extends FileDownloadNotificationListener {

    private DownloadService service;

    public DownloadEventListener(DownloadService service) {
        super(new FileDownloadNotificationHelper<>());
        this.service = service;
    }

    @Override
    protected boolean interceptCancel(BaseDownloadTask task, BaseNotificationItem notification) {
        return true;
    }

    @Override
    protected BaseNotificationItem create(final BaseDownloadTask task) {
        // Name and url come from the database row; a task id with no row falls back to the fixed
        // title "title" and an empty text.
        ItemDownload item = BrowserApp.getInstance().downloadDatabase.getDownload(task.getId());

        if(item == null)
            return new DownloadNotification(this.service, task.getId(), "title", "");
        return new DownloadNotification(this.service, task.getId(), item.getName(), item.getUrl());
    }

    @Override
    protected boolean disableNotification(BaseDownloadTask task) {
        return super.disableNotification(task);
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        // The row is updated and the broadcast sent before super.pending updates the notification.
        broadcastAction(task, "mobi.melvevo.downloadvideoplus.service.download.action.PENDING");
        super.pending(task, soFarBytes, totalBytes);

    }

    @Override
    public void addNotificationItem(BaseDownloadTask task) {
        super.addNotificationItem(task);
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        broadcastAction(task, "mobi.melvevo.downloadvideoplus.service.download.action.PROGRESS");
        super.progress(task, soFarBytes, totalBytes);
    }

    @Override
    public void destroyNotification(BaseDownloadTask task) {
        super.destroyNotification(task);
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        broadcastAction(task, "mobi.melvevo.downloadvideoplus.service.download.action.COMPLETE");
        super.completed(task);
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        broadcastAction(task, "mobi.melvevo.downloadvideoplus.service.download.action.PAUSE");
        super.paused(task, soFarBytes, totalBytes);
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        broadcastAction(task, "mobi.melvevo.downloadvideoplus.service.download.action.ERROR");
        super.error(task, e);
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        broadcastAction(task, "mobi.melvevo.downloadvideoplus.service.download.action.WARN");
        super.warn(task);
    }

    /**
     * Receivers get only the action and the "id" extra, so they must reload the row to see the new
     * state.
     */
    private void broadcastAction(BaseDownloadTask task, String action) {
        int id = task.getId();
        ItemDownload item = BrowserApp.getInstance().downloadDatabase.getDownload(id);
        if (item != null) {
            // The progress column receives the FileDownloader status code, not a byte count.
            item.setProgress(FileDownloader.getImpl().getStatusIgnoreCompleted(id));
            BrowserApp.getInstance().downloadDatabase.updateDownload(item);

            Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra("id", task.getId());
            service.sendBroadcast(intent);
        }
    }
}
