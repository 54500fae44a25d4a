/*
 * Shared helpers for the tests: one local translation service for the whole run, and ways to run
 * the main looper for a fixed time or until a condition holds.
 */
package com.android.inputmethod.latin

import android.os.Looper
import com.android.inputmethod.latin.util.NotificationTranslationTask
import org.robolectric.Shadows.shadowOf
import translationservice.TranslationServer
import java.time.Duration

/**
 * Lazy, so the server starts on first use and is reused by every later test in the same JVM.
 */
private val translationServer by lazy { TranslationServer.start() }

/** Points NotificationTranslationTask at the translation service's stand-in on 127.0.0.1. */
fun useTranslationService() {
    System.setProperty(
        NotificationTranslationTask.SERVICE_URL_SETTING,
        "http://127.0.0.1:${translationServer.address.port}/translate_a/"
    )
}

fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Runs the main looper until [condition] holds, while background threads do their part. */
fun <T> idleUntil(condition: () -> T?): T {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        // A result counts only when it is neither null nor false. Boolean conditions therefore
        // wait for true, and other types wait for a non-null value, which is returned.
        condition()?.takeIf { it != false }?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
