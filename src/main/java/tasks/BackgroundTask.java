package tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Work for BackgroundExecutor: doInBackground runs on the background thread, and its result is
 * handed to onPostExecute on the main thread.
 */
public abstract class BackgroundTask<T> implements Runnable {
    protected abstract T doInBackground();

    protected void onPostExecute(T result) {
    }

    @Override
    public final void run() {
        final T result = doInBackground();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onPostExecute(result);
            }
        });
    }
}
