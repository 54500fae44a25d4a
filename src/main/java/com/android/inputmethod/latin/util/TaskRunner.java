/*
 * Runs a BaseTask's call() on a shared thread pool and delivers the result through a Handler bound
 * to the main looper.
 */
package com.android.inputmethod.latin.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskRunner {
    private static final Executor executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /* A task that throws hands null to setDataAfterLoading. */
    public void executeAsync(BaseTask task) {
        handler.post(task::setUiForLoading);
        executor.execute(() -> {
            Object result;
            try {
                result = task.call();
            } catch (Exception e) {
                result = null;
            }
            // result is assigned in two places, so the lambda cannot capture it; this final copy
            // can be captured.
            final Object data = result;
            handler.post(() -> task.setDataAfterLoading(data));
        });
    }
}
