package com.misarex.platform;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * A thread executor which will execute the runnable in the main thread
 */
class MainThreadExecutor implements Executor {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread calls
     * execute.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable r) {
        handler.post(r);
    }
}
