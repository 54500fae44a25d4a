/*
 * Boots the app once on the JVM and reports where navigation lands. It first points phrase
 * translation at the local translation service, so lookups during start-up are answered locally.
 */
package com.android.inputmethod.latin

import android.content.Intent
import androidx.navigation.Navigation
import com.android.inputmethod.latin.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command (not part of the test run): launches MainActivity through the real
 * MainApplication under Robolectric, as the launcher does, and prints the screen it shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        useTranslationService()
        // ACTION_MAIN with CATEGORY_LAUNCHER matches the intent a launcher sends, so MainActivity
        // starts as on a normal cold start.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val screen = Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination!!
        println("MainActivity shows " + activity.resources.getResourceEntryName(screen.id))
    }
}
