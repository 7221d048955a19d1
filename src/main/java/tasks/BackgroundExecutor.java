package tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one background thread. Work runs in the order it is handed in, as AsyncTask's serial
 * executor does; a BackgroundTask hands its result back to the main thread.
 */
public class BackgroundExecutor implements Executor {
    private static final BackgroundExecutor instance = new BackgroundExecutor();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static BackgroundExecutor getInstance() {
        return instance;
    }

    public static Executor getExecutor() {
        return executor;
    }

    public Executor background() {
        return executor;
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
