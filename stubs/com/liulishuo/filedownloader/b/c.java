// Stand-in for the FileDownloader library's notification listener (not served to this build): the
// base of the app's DownloadEventListener.
package com.liulishuo.filedownloader.b;

/**
 * Receives a task's statuses on the main thread, in order, one hook per status, and keeps one
 * notification item per task id through its helper: the item is made with {@link #f} when a task
 * turns pending, and every later status of that id updates it while the helper holds it (an item
 * removed from the helper, as on cancel, is not brought back by late callbacks).
 */
public abstract class c {

    private final b<a_2> helper;

    public c(b<a_2> helper) {
        this.helper = helper;
    }

    public b<a_2> getNotificationHelper() {
        return helper;
    }

    /**
     * Called by the downloader on the main thread with the task's status and the byte counts it
     * had at that status; routes it to the hook for that status.
     */
    public final void deliver(com.liulishuo.filedownloader.a_2 task, int status, long soFar, long total,
                              Throwable error) {
        switch (status) {
            case 1:
                a(task, (int) soFar, (int) total);
                break;
            case 6:
                d(task);
                break;
            case 3:
                b(task, (int) soFar, (int) total);
                break;
            case -3:
                b(task);
                break;
            case -2:
                c(task, (int) soFar, (int) total);
                break;
            case -1:
                a(task, error);
                break;
            case 5:
                e(task);
                break;
            case -4:
                c(task);
                break;
            default:
                break;
        }
    }

    /**
     * Whether a completed task's notification stays. When false it is removed at completion.
     */
    protected boolean b() {
        return false;
    }

    /**
     * Makes the notification item of a task.
     */
    protected abstract a_2 f(com.liulishuo.filedownloader.a_2 task);

    /**
     * Whether this task gets a notification item.
     */
    protected boolean g(com.liulishuo.filedownloader.a_2 task) {
        return true;
    }

    /** Pending (1). */
    protected void a(com.liulishuo.filedownloader.a_2 task, int soFarBytes, int totalBytes) {
        if (g(task) && helper.a(task.g()) == null) {
            helper.a(f(task));
        }
        show(task, 1, soFarBytes, totalBytes);
    }

    /** Started (6): the transfer thread has taken the task. */
    public void d(com.liulishuo.filedownloader.a_2 task) {
        show(task, 6);
    }

    /** Progress (3). */
    protected void b(com.liulishuo.filedownloader.a_2 task, int soFarBytes, int totalBytes) {
        show(task, 3, soFarBytes, totalBytes);
    }

    /** Completed (-3). */
    protected void b(com.liulishuo.filedownloader.a_2 task) {
        if (b()) {
            show(task, -3);
        } else {
            helper.remove(task.g());
        }
    }

    /** Paused (-2). */
    protected void c(com.liulishuo.filedownloader.a_2 task, int soFarBytes, int totalBytes) {
        show(task, -2, soFarBytes, totalBytes);
    }

    /** Error (-1), e.g. an HTTP error answer or a transfer that failed after its retries. */
    protected void a(com.liulishuo.filedownloader.a_2 task, Throwable e) {
        show(task, -1);
    }

    /** Retry (5): the transfer failed and is tried again. */
    public void e(com.liulishuo.filedownloader.a_2 task) {
        show(task, 5);
    }

    /** Warn (-4): a task with this id was already running, so this one did not start. */
    protected void c(com.liulishuo.filedownloader.a_2 task) {
        show(task, -4);
    }

    private void show(com.liulishuo.filedownloader.a_2 task, int status) {
        a_2 item = helper.a(task.g());
        if (item != null) {
            item.a(status, false);
        }
    }

    private void show(com.liulishuo.filedownloader.a_2 task, int status, int soFarBytes, int totalBytes) {
        a_2 item = helper.a(task.g());
        if (item != null) {
            item.soFar = soFarBytes;
            item.total = totalBytes;
            item.a(status, totalBytes > 0);
        }
    }
}
