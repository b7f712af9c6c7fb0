package mobi.melvevo.downloadvideoplus.async;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The executor the app's AsyncTasks run on (AsyncTask.executeOnExecutor): a small pool of
 * background threads shared by the whole app.
 */
public final class AsyncExecutor implements Executor {

    private static final AsyncExecutor INSTANCE = new AsyncExecutor();

    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    private AsyncExecutor() {
    }

    public static AsyncExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        pool.execute(command);
    }
}
