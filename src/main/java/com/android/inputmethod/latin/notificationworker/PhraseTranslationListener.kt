/*
 * Bridges NotificationTranslationTask's callback to PhraseNotificationWorker. The PhrasesEntity it
 * was built with is rewritten in place with the translation, and then the worker is always asked
 * to post the notification, whether or not the translation worked.
 */
package com.android.inputmethod.latin.notificationworker

import com.android.inputmethod.latin.database.entity.PhrasesEntity
import com.android.inputmethod.latin.util.NotificationTranslationTask

/**
 * Receives the Arabic translation of the phrase of the day: the notification then shows the
 * Arabic phrase, with the English one kept as its translation.
 */
class PhraseTranslationListener(
    private val phrase: PhrasesEntity,
    private val worker: PhraseNotificationWorker
) : NotificationTranslationTask.iOnDataFetched {

    override fun setDataInPageWithResult(data: Any?) {
        val arabic = data?.toString()
        // A failed translation leaves the phrase in English.
        if (!arabic.isNullOrBlank()) {
            // Order matters: the English text has to be copied into translation before phrase is
            // overwritten, or it would be lost.
            phrase.translation = phrase.phrase
            phrase.phrase = arabic
        }
        worker.checkPermissionAndShowNotification(phrase)
    }

    override fun showProgressBar() {}

    override fun hideProgressBar() {}
}
