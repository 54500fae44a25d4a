/*
 * Posts a phrase-of-the-day notification from a background WorkManager job. doWork blocks on
 * getPhraseOfTheDay, which reads a random phrase from the database on the IO dispatcher and
 * branches on the language preference. When that preference is true, the phrase goes through
 * NotificationTranslationTask with a PhraseTranslationListener that holds this worker. Otherwise
 * the phrase goes straight to checkPermissionAndShowNotification, which calls showNotification
 * only when POST_NOTIFICATIONS is granted. showNotification builds the text, an intent that opens
 * PhrasesActivity on tap and the channel, then posts under a fixed ID.
 */
package com.android.inputmethod.latin.notificationworker

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.android.inputmethod.latin.R
import com.android.inputmethod.latin.activity.PhrasesActivity
import com.android.inputmethod.latin.application.MainApplication
import com.android.inputmethod.latin.database.AppDatabase
import com.android.inputmethod.latin.database.entity.PhrasesEntity
import com.android.inputmethod.latin.preference.KeyboardPreferences
import com.android.inputmethod.latin.util.NotificationTranslationTask
import com.android.inputmethod.latin.util.sendCustomFirebaseEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * appContext is kept as a property because the helpers run after construction and need it for the
 * database, the preferences and the permission check.
 */
class PhraseNotificationWorker(
    val appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {
    override fun doWork(): Result {
        getPhraseOfTheDay()
        // Success is reported whenever getPhraseOfTheDay returns without throwing. That includes a
        // denied permission where nothing is posted, so WorkManager does not retry that case.
        return Result.success()
    }

    private fun showNotification(context: Context, phraseData: PhrasesEntity) {
        val name: CharSequence = "Phrase Notification"
        val CHANNEL_ID = "arabic_translator_keyboard_phrase"

        val notifyIntent = Intent(context, PhrasesActivity::class.java)
        notifyIntent.putExtra("from_word_notification", true)
        // If a PhrasesActivity is already in the task, a tap clears the activities above it.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)


        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val title: String
        val notificationText: String

        // When the language preference is true, the title and text are in Arabic script. In both
        // branches the extra carries phraseData.phrase unchanged.
        if (KeyboardPreferences(context).language) {
            notifyIntent.putExtra("word_of_notification", phraseData.phrase)
            title = " عبارة اليوم🔔"
            notificationText = "هل تعرف كيف تتكلم " + "\"" + phraseData.phrase + "\"" + " باللغة الإنجليزية؟"
        } else {
            notifyIntent.putExtra("word_of_notification", phraseData.phrase)
            title = "Phrase Of The Day 🔔"
            notificationText = "Do you know how to speak " + "\"" + phraseData.phrase + "\"" + " in Arabic?"
        }
        // Request code 103 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later
        // notification overwrites the extras of the earlier one. FLAG_IMMUTABLE is required for
        // PendingIntents on Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            context,
            103,
            notifyIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )


        val mBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(notificationText)
            .setSound(soundUri)
            .setAutoCancel(true)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.mipmap.ic_launcher
                )
            )
            .setContentIntent(pendingIntent)

        val mNotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. Creating a channel whose ID already exists adds no
        // duplicate, so this step safely runs on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            mNotificationManager.createNotificationChannel(channel)
        }

        // Because the ID is constant, each new phrase notification replaces one still on screen
        // instead of adding another.
        val NOTIFICATION_ID = 1

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build())
        // The event is sent only after notify, which means only when the permission check has
        // passed.
        sendCustomFirebaseEvent(appContext,"Notification Status", "notification_fired")
    }

    private fun getPhraseOfTheDay() {
        // Blocks until the phrase is read and its notification posted, so doWork reports the real outcome.
        runBlocking(Dispatchers.IO) {

            val phraseDao = AppDatabase
                .getInstance(appContext)
                .phrasesDao()

            val word = phraseDao.getRandomPhrase()

            // Only the true branch goes through translation. Posting then depends on the listener,
            // which receives both the phrase and this worker.
            if (KeyboardPreferences(appContext).language) {
                getPhraseTranslation(word)
            } else {
                checkPermissionAndShowNotification(word)
            }
        }

    }

    private fun getPhraseTranslation(wordData: PhrasesEntity) {
        // doWork already runs off the main thread, so the task runs here and the work ends after it.
        val task = NotificationTranslationTask(
                MainApplication.context,
                wordData.phrase,
                PhraseTranslationListener(wordData,this)
            )
        task.setDataAfterLoading(task.call())
    }

    /**
     * Unlike the other helpers, this method is public, so code holding the worker can reach it.
     * Without the permission, nothing is posted and no event is sent.
     */
    fun checkPermissionAndShowNotification(word: PhrasesEntity) {
        if (ContextCompat.checkSelfPermission(
                appContext,
                Manifest.permission.POST_NOTIFICATIONS
            )
            == PackageManager.PERMISSION_GRANTED
        ) {
            showNotification(appContext, word)
        }
    }
}
