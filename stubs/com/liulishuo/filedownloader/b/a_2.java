// Stand-in for the FileDownloader library's notification item (not served to this build): the
// base of the app's DownloadNotification, one per download id.
package com.liulishuo.filedownloader.b;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The notification of one download. The listener ({@link c}) keeps its so-far and total bytes up
 * to date and calls {@link #a(int, boolean)} on each status; the subclass posts the notification.
 */
public abstract class a_2 {

    private final int id;
    private final String title;
    int soFar;
    int total;

    /**
     * @param desc the item's text; subclasses put it on their own notification
     */
    public a_2(int id, String title, String desc) {
        this.id = id;
        this.title = title;
    }

    /**
     * Shows the item for a status (see {@link com.liulishuo.filedownloader.l}). isRenewed is set
     * when this status brought new byte counts and the total is known, i.e. when a determinate
     * progress bar can be drawn from {@link #e()} and {@link #d()}.
     */
    public abstract void a(int status, boolean isRenewed);

    /**
     * The notification manager of the running application. The item is given no context, so the
     * application is asked of the process's ActivityThread (a hidden framework class, hence the
     * reflection).
     */
    public NotificationManager b() {
        try {
            Context application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The notification id: the download id. */
    public int c() {
        return id;
    }

    /** Bytes so far. */
    public int d() {
        return soFar;
    }

    /** Total bytes, 0 while unknown. */
    public int e() {
        return total;
    }

    public String f() {
        return title;
    }
}
