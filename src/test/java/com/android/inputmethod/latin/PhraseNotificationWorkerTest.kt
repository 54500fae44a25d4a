/*
 * Runs PhraseNotificationWorker directly through WorkManager's test builder and inspects what the
 * shadow NotificationManager received. It checks the daily schedule MainApplication registers, the
 * English and Arabic forms of the phrase notification with the intent that opens it, and that
 * nothing is posted without POST_NOTIFICATIONS.
 */
package com.android.inputmethod.latin

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import com.android.inputmethod.latin.activity.PhrasesActivity
import com.android.inputmethod.latin.application.MainApplication
import com.android.inputmethod.latin.database.entity.PhrasesEntity
import com.android.inputmethod.latin.notificationworker.PhraseNotificationWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PhraseNotificationWorkerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read returns the notifications posted up to that moment.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun worker() = TestListenableWorkerBuilder<PhraseNotificationWorker>(app).build()

    private fun notificationTitled(title: String): Notification {
        // doWork must report success before any notification is looked up; first() throws if no
        // notification carries the title.
        assertEquals(ListenableWorker.Result.success(), worker().doWork())
        return notifications.first { it.extras.getString(Notification.EXTRA_TITLE) == title }
    }

    @Test
    fun dailyWorkPostsThePhraseOfTheDay() {
        // The test itself enqueues nothing, so the entry found here was registered when the app
        // started.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(MainApplication.PHRASE_WORK_NAME).get()
        assertEquals(TimeUnit.DAYS.toMillis(1), work.single().periodicityInfo!!.repeatIntervalMillis)

        // POST_NOTIFICATIONS must be granted, or nothing is posted;
        // noNotificationWithoutThePermission covers that case.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notification = notificationTitled("Phrase Of The Day 🔔")
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(PhrasesActivity::class.java.name, intent.component!!.className)
        // Tapping the notification opens PhrasesActivity flagged as coming from a notification and
        // carrying the phrase, which PhrasesTest shows opening the detail screen directly.
        assertTrue(intent.getBooleanExtra("from_word_notification", false))
        val phrase = intent.getStringExtra("word_of_notification")
        assertEquals("Do you know how to speak \"$phrase\" in Arabic?", notification.extras.getString(Notification.EXTRA_TEXT))
        // The event name arrives with underscores, because sendCustomFirebaseEvent replaces
        // spaces.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("Notification_Status") })
    }

    @Test
    fun arabicUsersGetThePhraseInArabic() {
        useTranslationService()
        // This raw key is the flag behind KeyboardPreferences.getLanguage; with it set, the worker
        // translates the phrase into Arabic.
        app.getSharedPreferences("keyboard_preferences", 0).edit().putBoolean("language", true).commit()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notification = notificationTitled(" عبارة اليوم🔔")
        val phrase = shadowOf(notification.contentIntent).savedIntent.getStringExtra("word_of_notification")!!
        // Checked by Unicode block rather than exact text, so any Arabic result passes.
        assertTrue(phrase.any { Character.UnicodeBlock.of(it) == Character.UnicodeBlock.ARABIC })
    }

    @Test
    fun noNotificationWithoutThePermission() {
        // Calls the worker's posting step directly, skipping doWork, with no permission granted.
        worker().checkPermissionAndShowNotification(PhrasesEntity(1, "Food", "Water please", ""))
        assertTrue(notifications.isEmpty())
    }
}
