/*
 * Contract between TaskRunner and the work it schedules: TaskRunner passes whatever call() returns
 * back unchanged, or null if call() throws.
 */
package com.android.inputmethod.latin.util;

import java.util.concurrent.Callable;

/**
 * A unit of background work for TaskRunner: setUiForLoading runs on the main thread before
 * call(), which runs off it; setDataAfterLoading gets call()'s result back on the main thread.
 */
public abstract class BaseTask implements Callable<Object> {
    public abstract void setUiForLoading();

    public abstract void setDataAfterLoading(Object result);
}
