/*
 * Process-wide setup. onCreate publishes the application in the companion's context, creates the
 * Remote Config instance and the BillingHandler that other code reads from here, and ensures the
 * daily phrase worker is scheduled. As Configuration.Provider it supplies WorkManager's
 * configuration, here default settings.
 */
package com.android.inputmethod.latin.application

import android.app.Application
import android.content.Context
import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.android.inputmethod.latin.billing.BillingHandler
import com.android.inputmethod.latin.notificationworker.PhraseNotificationWorker
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.concurrent.TimeUnit

class MainApplication : Application(), Configuration.Provider {
    /**
     * Null until onCreate has run.
     */
    var billingHandler: BillingHandler? = null
    lateinit var firebaseRemoteConfig: FirebaseRemoteConfig

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Set first, so everything later in onCreate can already use the companion's context.
        context = this
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        billingHandler = BillingHandler(this)

        // One phrase of the day: KEEP leaves an already scheduled chain as it is.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            PHRASE_WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<PhraseNotificationWorker>(1, TimeUnit.DAYS).build()
        )
    }

    companion object {
        const val PHRASE_WORK_NAME = "phrase_of_the_day"
        /**
         * One mutable flag for the whole process; it starts true in each new process.
         */
        var shouldShowAppOpenAd = true
        lateinit var context: Context
    }
}
