/*
 * Base class for handlers that may only reach their owner while it still exists. Subclasses must
 * check ownerInstance for null on every use, because the owner can be collected between two
 * messages.
 */
package com.android.inputmethod.latin.utils

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

/**
 * A main-looper Handler that holds its owner weakly, so queued messages do not keep a finished
 * activity alive; ownerInstance is null once the owner is gone.
 */
open class LeakGuardHandlerWrapper<T>(ownerInstance: T) : Handler(Looper.getMainLooper()) {
    private val ownerInstanceRef = WeakReference(ownerInstance)

    val ownerInstance: T?
        get() = ownerInstanceRef.get()
}
