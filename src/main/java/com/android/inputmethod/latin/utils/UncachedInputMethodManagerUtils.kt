/*
 * Tells whether any enabled input method belongs to this app's package, by scanning the list the
 * manager returns on each call.
 */
package com.android.inputmethod.latin.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager

object UncachedInputMethodManagerUtils {
    /**
     * Asks the input method manager each time rather than caching, since the user changes the
     * enabled list in the system settings while the app waits.
     */
    fun isThisImeEnabled(context: Context, imm: InputMethodManager): Boolean {
        return imm.enabledInputMethodList.any { it.packageName == context.packageName }
    }
}
