/*
 * Standalone helpers the screens use. Three of them check whether this input method is enabled,
 * whether it is the selected default and whether a network is connected; the fourth logs a custom
 * analytics event.
 */
package com.android.inputmethod.latin.util

import android.content.ComponentName
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import com.android.inputmethod.latin.utils.UncachedInputMethodManagerUtils
import com.google.firebase.analytics.FirebaseAnalytics

fun isInputMethodEnabled(context: Context): Boolean {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The enabled list is queried fresh on every call, so a change made in system settings shows
    // up on the next check.
    return UncachedInputMethodManagerUtils.isThisImeEnabled(context, imm)
}

/**
 * The selected input method is the secure setting's default one, stored as a flattened component
 * name; it is this app's when that component lives in this package.
 */
fun isInputMethodSelected(context: Context): Boolean {
    val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
        ?: return false
    // A value such as "<this package>/.LatinIME", the form the tests store, matches. A string that
    // fails to unflatten gives null, which compares unequal and yields false.
    return ComponentName.unflattenFromString(id)?.packageName == context.packageName
}

fun isNetworkConnected(context: Context): Boolean {
    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // No active network gives null, and the == true comparison turns that into false.
    return connectivityManager.activeNetworkInfo?.isConnected == true
}

/**
 * Analytics event names allow no spaces, so "Notification Status" is sent as
 * "Notification_Status".
 */
fun sendCustomFirebaseEvent(context: Context, event: String, value: String) {
    val bundle = Bundle()
    bundle.putString("value", value)
    FirebaseAnalytics.getInstance(context).logEvent(event.replace(' ', '_'), bundle)
}
