package mobi.melvevo.downloadvideoplus.download.plus;

import android.content.Intent;

import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.l;

import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.model.ItemDownload;

/**
 * Turns download callbacks into database progress updates and broadcasts, each tagged with an
 * action string and the download id.
 */
public final class DownloadEventListener extends com.liulishuo.filedownloader.b.c {

    private DownloadService service;

    public DownloadEventListener(DownloadService service) {
        super(new com.liulishuo.filedownloader.b.b<>());
        this.service = service;
    }

    @Override
    protected boolean b() {
        return true;
    }

    @Override
    protected com.liulishuo.filedownloader.b.a_2 f(final a_2 task) {
        ItemDownload item = BrowserApp.getInstance().downloadDatabase.getDownload(task.g());

        if(item == null)
            return new DownloadNotification(this.service, task.g(), "title", "");
        return new DownloadNotification(this.service, task.g(), item.getName(), item.getUrl());
    }

    @Override
    protected boolean g(a_2 task) {
        return super.g(task);
    }

    @Override
    protected void a(a_2 task, int soFarBytes, int totalBytes) {
        // The broadcast goes out before the superclass handles the callback.
        broadcastAction(task, "mobi.melvevo.downloadvideoplus.service.download.action.PENDING");
        super.a(task, soFarBytes, totalBytes);

    }

    @Override
    public void d(a_2 task) {
        super.d(task);
    }

    @Override
    protected void b(a_2 task, int soFarBytes, int totalBytes) {
        broadcastAction(task, "mobi.melvevo.downloadvideoplus.service.download.action.PROGRESS");
        super.b(task, soFarBytes, totalBytes);
    }

    @Override
    public void e(a_2 task) {
        super.e(task);
    }

    @Override
    protected void b(a_2 task) {
        broadcastAction(task, "mobi.melvevo.downloadvideoplus.service.download.action.COMPLETE");
        super.b(task);
    }

    @Override
    protected void c(a_2 task, int soFarBytes, int totalBytes) {
        broadcastAction(task, "mobi.melvevo.downloadvideoplus.service.download.action.PAUSE");
        super.c(task, soFarBytes, totalBytes);
    }

    @Override
    protected void a(a_2 task, Throwable e) {
        broadcastAction(task, "mobi.melvevo.downloadvideoplus.service.download.action.ERROR");
        super.a(task, e);
    }

    @Override
    protected void c(a_2 task) {
        broadcastAction(task, "mobi.melvevo.downloadvideoplus.service.download.action.WARN");
        super.c(task);
    }

    private void broadcastAction(a_2 task, String action) {
        int id = task.g();
        ItemDownload item = BrowserApp.getInstance().downloadDatabase.getDownload(id);
        // Downloads without a row are neither updated nor broadcast.
        if (item != null) {
            // The row is written before the broadcast, so a receiver that reads it by the received
            // id sees the new progress.
            item.setProgress(l.a().d(id));
            BrowserApp.getInstance().downloadDatabase.updateDownload(item);

            Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra("id", task.g());
            service.sendBroadcast(intent);
        }
    }
}
