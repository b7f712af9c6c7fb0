// Stand-in for the FileDownloader library's entry point (not served to this build): a small
// in-process downloader over HttpURLConnection, under the names the app calls.
package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs download tasks on background threads, keeps the last task started for each id, and answers
 * status and byte counts by id. Statuses: 1 pending, 6 started, 3 progress, -3 completed,
 * -2 paused, -1 error, 5 retry, -4 warn (given to a task whose id is already running), 0 for an
 * id it does not know. The state lives in this process only.
 *
 * <p>All members are static; {@link #a()} returns the one instance so callers may also reach them
 * through it.
 */
public final class l {

    private static final int PENDING = 1;
    private static final int STARTED = 6;
    private static final int PROGRESS = 3;
    private static final int COMPLETED = -3;
    private static final int PAUSED = -2;
    private static final int ERROR = -1;
    private static final int RETRY = 5;
    private static final int WARN = -4;

    /** Transfer failures (not HTTP error answers) are tried again this many times. */
    private static final int RETRIES = 2;
    /** Progress is reported at most once in this many milliseconds. */
    private static final long PROGRESS_INTERVAL_MS = 250;
    private static final int TIMEOUT_MS = 30000;

    private static final l INSTANCE = new l();
    private static final Map<Integer, a_2> tasks = new HashMap<>();
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "downloader");
        thread.setDaemon(true);
        return thread;
    });
    private static Handler mainHandler;
    private static boolean connected;

    private l() {
    }

    public static l a() {
        return INSTANCE;
    }

    /**
     * A new task for the url; see {@link a_2}.
     */
    public static a_2 a(String url) {
        return new a_2(url);
    }

    /**
     * Pauses the task with this id if it is running. The partial file stays, so a later start of
     * a resuming task continues it.
     */
    public static synchronized void a(int id) {
        a_2 task = tasks.get(id);
        if (task != null && isRunning(task)) {
            setStatus(task, PAUSED, null);
        }
    }

    /**
     * Pauses every running task.
     */
    public static synchronized void b() {
        for (a_2 task : tasks.values()) {
            if (isRunning(task)) {
                setStatus(task, PAUSED, null);
            }
        }
    }

    /**
     * Bytes so far of the id's last task (0 when unknown).
     */
    public static synchronized long b(int id) {
        a_2 task = tasks.get(id);
        return task == null ? 0 : task.soFar;
    }

    /**
     * Total bytes of the id's last task (0 when unknown, or when the server did not say).
     */
    public static synchronized long c(int id) {
        a_2 task = tasks.get(id);
        return task == null ? 0 : task.total;
    }

    /**
     * Status of the id's last task, 0 when the id is unknown.
     */
    public static synchronized int d(int id) {
        a_2 task = tasks.get(id);
        return task == null ? 0 : task.status;
    }

    /**
     * Connects to the download service. Here the downloader runs in this process, so this only
     * records the connection.
     */
    public static synchronized void c() {
        connected = true;
    }

    /**
     * Disconnects from the download service (in this process: records it).
     */
    public static synchronized void d() {
        connected = false;
    }

    public static synchronized boolean e() {
        return connected;
    }

    /**
     * Lets go of what tasks that no longer run (completed, paused as by a cancel, failed) still
     * hold: their listeners, which they never call again (a later start makes a new task). Every
     * task keeps its status and byte counts, so other downloads read as before.
     */
    public static synchronized void f() {
        for (a_2 task : tasks.values()) {
            if (!isRunning(task)) {
                task.listener = null;
            }
        }
    }

    static synchronized int start(final a_2 task) {
        int id = task.g();
        a_2 previous = tasks.get(id);
        if (previous != null && isRunning(previous)) {
            task.status = WARN;
            post(task, WARN, null);
            return id;
        }
        File file = new File(task.path);
        task.soFar = task.resume && file.exists() ? file.length() : 0;
        task.total = previous != null && task.resume ? previous.total : 0;
        tasks.put(id, task);
        setStatus(task, PENDING, null);
        executor.execute(() -> run(task));
        return id;
    }

    private static void run(a_2 task) {
        synchronized (l.class) {
            if (!isRunning(task)) {
                return;
            }
            setStatus(task, STARTED, null);
        }
        int retries = 0;
        while (true) {
            try {
                transfer(task);
                return;
            } catch (HttpStatusException e) {
                synchronized (l.class) {
                    if (isRunning(task)) {
                        setStatus(task, ERROR, e);
                    }
                }
                return;
            } catch (IOException e) {
                synchronized (l.class) {
                    if (!isRunning(task)) {
                        return;
                    }
                    if (retries == RETRIES) {
                        setStatus(task, ERROR, e);
                        return;
                    }
                    retries++;
                    setStatus(task, RETRY, null);
                }
            }
        }
    }

    /**
     * One attempt: asks for the rest of the file when a resuming task has bytes on disk, appends
     * when the server answers 206, and writes from the first byte when it answers 200. Every
     * write happens under the lock after checking that the task still runs, so a paused task
     * writes nothing more and its file length equals its so-far bytes.
     */
    private static void transfer(a_2 task) throws IOException {
        File file = new File(task.path);
        long have;
        synchronized (l.class) {
            have = task.resume && file.exists() ? file.length() : 0;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (have > 0) {
            connection.setRequestProperty("Range", "bytes=" + have + "-");
        }
        try {
            int code = connection.getResponseCode();
            boolean append;
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                append = true;
            } else if (code == HttpURLConnection.HTTP_OK) {
                append = false;
                have = 0;
            } else {
                throw new HttpStatusException("HTTP " + code + " for " + task.url);
            }
            long length = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream()) {
                FileOutputStream out;
                synchronized (l.class) {
                    if (!isRunning(task)) {
                        return;
                    }
                    File parent = file.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    out = new FileOutputStream(file, append);
                    task.soFar = have;
                    task.total = length < 0 ? 0 : have + length;
                }
                try {
                    byte[] buffer = new byte[8192];
                    long lastReport = 0;
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        synchronized (l.class) {
                            if (!isRunning(task)) {
                                return;
                            }
                            out.write(buffer, 0, count);
                            task.soFar += count;
                            long now = System.currentTimeMillis();
                            if (task.status != PROGRESS || now - lastReport >= PROGRESS_INTERVAL_MS) {
                                lastReport = now;
                                setStatus(task, PROGRESS, null);
                            }
                        }
                    }
                } finally {
                    out.close();
                }
            }
            synchronized (l.class) {
                if (!isRunning(task)) {
                    return;
                }
                if (task.total > 0 && task.soFar < task.total) {
                    throw new IOException("Connection closed at " + task.soFar + " of " + task.total + " bytes");
                }
                task.total = task.soFar;
                setStatus(task, COMPLETED, null);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static boolean isRunning(a_2 task) {
        return task.status == PENDING || task.status == STARTED || task.status == PROGRESS
                || task.status == RETRY;
    }

    /**
     * Called under the lock, so the callbacks are queued in the order the statuses change.
     */
    private static void setStatus(a_2 task, int status, Throwable error) {
        task.status = status;
        post(task, status, error);
    }

    private static void post(final a_2 task, final int status, final Throwable error) {
        final com.liulishuo.filedownloader.b.c listener = task.listener;
        if (listener == null) {
            return;
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        final long soFar = task.soFar;
        final long total = task.total;
        mainHandler.post(() -> listener.deliver(task, status, soFar, total, error));
    }

    /** A server answer other than 200 or 206: reported as an error without retrying. */
    private static final class HttpStatusException extends IOException {
        HttpStatusException(String message) {
            super(message);
        }
    }
}
