// Stand-in for the small reactive library's schedulers (com.anthonycr.bonsai, not served to this
// build), under the names TabsBookmarksFragment calls.
package com.anthonycr.a;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Where work runs: {@link #c()} the main thread, {@link #d()} a background thread.
 */
public abstract class r {

    private static r main;
    private static r background;

    abstract void a(Runnable work);

    /**
     * The main thread.
     */
    public static synchronized r c() {
        if (main == null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            main = new r() {
                @Override
                void a(Runnable work) {
                    handler.post(work);
                }
            };
        }
        return main;
    }

    /**
     * A background thread, one for all work given to it, in order.
     */
    public static synchronized r d() {
        if (background == null) {
            final Executor executor = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "background");
                thread.setDaemon(true);
                return thread;
            });
            background = new r() {
                @Override
                void a(Runnable work) {
                    executor.execute(work);
                }
            };
        }
        return background;
    }
}
