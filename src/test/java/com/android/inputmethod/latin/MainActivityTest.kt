/*
 * Drives MainActivity through its setup flow, its navigation rules and its dialogs. Each test
 * builds a fresh activity. The helpers set this input method's enabled and selected state in the
 * shadow system services, read the current nav destination and capture whatever dialog an action
 * opens. Routing depends on KeyboardPreferences.firstRun together with the enabled and selected
 * checks, so tests change those before a launch or before a resume. Timed behaviour is driven by
 * advancing the main looper by exact amounts.
 */
package com.android.inputmethod.latin

import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import android.widget.RatingBar
import android.widget.TextView
import androidx.navigation.Navigation
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.inputmethod.latin.activity.MainActivity
import com.android.inputmethod.latin.activity.PrivacyPolicyActivity
import com.android.inputmethod.latin.activity.TermsOfServiceActivity
import com.android.inputmethod.latin.application.MainApplication
import com.android.inputmethod.latin.billing.BillingHandler
import com.android.inputmethod.latin.preference.KeyboardPreferences
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The application under test is MainApplication, so its billingHandler and its static flags
     * can be reached from the tests.
     */
    private val app = RuntimeEnvironment.getApplication() as MainApplication

    /**
     * Enabling registers one InputMethodInfo from this package with the shadow manager. Selecting
     * stores "<package>/.LatinIME" as the default input method, which isInputMethodSelected
     * unflattens to this package. Neither branch undoes earlier state, so passing false changes
     * nothing.
     */
    private fun setIme(enabled: Boolean = true, selected: Boolean = false) {
        val imm = app.getSystemService(InputMethodManager::class.java)
        if (enabled) shadowOf(imm).setEnabledInputMethodInfoList(
            listOf(InputMethodInfo(app.packageName, "LatinIME", "Keyboard", null))
        )
        if (selected) Settings.Secure.putString(
            app.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD, "${app.packageName}/.LatinIME"
        )
    }

    /**
     * Returns the controller, so tests can drive later lifecycle steps such as pause().resume().
     */
    private fun build(intent: Intent = Intent(app, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) = build(intent).get()

    private fun MainActivity.screen() =
        Navigation.findNavController(this, R.id.nav_host_fragment).currentDestination!!.id

    private fun MainActivity.go(id: Int) = Navigation.findNavController(this, R.id.nav_host_fragment).navigate(id)

    /** The dialog that [action] opened, or null when it opened none. */
    private fun dialogAfter(action: () -> Unit): Dialog? {
        val before = ShadowDialog.getLatestDialog()
        action()
        // Runs tasks that are already due, so a dialog shown from a posted task is up before the
        // check.
        idleFor(0)
        // Dialogs are compared by identity: one counts only if it is a different object from the
        // latest one before the action and is still showing afterwards; otherwise the result is
        // null.
        return ShadowDialog.getLatestDialog().takeIf { it !== before && it.isShowing }
    }

    /**
     * The exit dialog is told apart from other dialogs by its rating bar; any other dialog, or
     * none at all, gives false.
     */
    private fun MainActivity.backOpensExitDialog() =
        dialogAfter { onBackPressedDispatcher.onBackPressed() }?.findViewById<View>(R.id.rb_app_rating) != null

    @Test
    fun laterRunRoutesToFirstUnmetSetupStepAndOffersRemoveAds() {
        // On a fresh install firstRun defaults to true and the keyboard is not enabled, so the
        // enable step is shown.
        assertEquals(R.id.keyboard_enable_fragment, launch().screen())
        KeyboardPreferences(app).firstRun = false
        // Ending the first run alone changes nothing: routing still goes to the first unmet step.
        assertEquals(R.id.keyboard_enable_fragment, launch().screen())
        setIme(enabled = true)
        // Once the keyboard is enabled but not selected, routing moves on to the selection step.
        assertEquals(R.id.keyboard_selection_fragment, launch().screen())
        setIme(enabled = true, selected = true)
        val activity = launch()
        // With every step met, the speak-and-translate screen opens.
        assertEquals(R.id.speak_and_translate_fragment, activity.screen())
        // The remove-ads offer opens by itself once a second of looper time has passed.
        val offer = dialogAfter { idleFor(1000) }!!
        assertEquals("$1.99", offer.findViewById<TextView>(R.id.tv_subscription_price).text.toString())
    }

    @Test
    fun backAndUpFollowTheRulesOfEachScreen() {
        val activity = launch()
        activity.go(R.id.keyboard_selection_fragment)
        // During the first run, back from the selection step returns to the enable step, as a
        // normal back stack would.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(R.id.keyboard_enable_fragment, activity.screen())
        activity.go(R.id.speak_and_translate_fragment)
        // During the first run, back on the main screen shows no dialog and leaves the screen
        // where it is.
        assertNull(dialogAfter { activity.onBackPressedDispatcher.onBackPressed() })
        assertEquals(R.id.speak_and_translate_fragment, activity.screen())

        // Once firstRun is false, back opens the exit dialog on every screen, even after every
        // step is met.
        KeyboardPreferences(app).firstRun = false
        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertEquals(R.id.keyboard_enable_fragment, activity.screen())
        assertTrue(activity.backOpensExitDialog())

        setIme(enabled = true, selected = true)
        activity.go(R.id.keyboard_selection_fragment)
        assertTrue(activity.backOpensExitDialog())
        activity.go(R.id.speak_and_translate_fragment)
        assertTrue(activity.backOpensExitDialog())
        activity.go(R.id.main_keyboard_fragment)
        assertTrue(activity.backOpensExitDialog())
    }

    @Test
    fun enableStepOpensSettingsAndPollsUntilEnabled() {
        val controller = build()
        val activity = controller.get()
        // mb_step on the enable screen opens the system input method settings and starts polling.
        activity.findViewById<View>(R.id.mb_step).performClick()
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        idleFor(200)
        // While nothing is enabled, polling starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)
        setIme(enabled = true)
        idleFor(200)
        // Once the keyboard is enabled, the next poll brings MainActivity back. These flags reuse
        // the existing task and the running instance instead of stacking a new copy.
        val back = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        assertEquals(
            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP,
            back.flags
        )
        // Robolectric does not deliver that intent to the activity, so a pause and resume model
        // the return. On resume the steps are checked again and the selection step is shown.
        controller.pause().resume()
        assertEquals(R.id.keyboard_selection_fragment, activity.screen())
    }

    @Test
    fun selectionStepOpensPickerAndEndsFirstRunOnceSelected() {
        setIme(enabled = true)
        val controller = build()
        val activity = controller.get()
        assertEquals(R.id.keyboard_selection_fragment, activity.screen())
        // Opens the input method picker; the user's choice is then simulated by writing the
        // setting before resuming.
        activity.findViewById<View>(R.id.mb_step).performClick()
        setIme(enabled = true, selected = true)
        controller.pause().resume()
        // Finding the keyboard selected on resume ends the first run, which is what makes back
        // open the exit dialog afterwards.
        assertFalse(KeyboardPreferences(app).firstRun)
        assertEquals(R.id.speak_and_translate_fragment, activity.screen())
    }

    @Test
    fun exitDialogRatesSendsFeedbackOrExits() {
        val activity = launch()
        val rated = dialogAfter { activity.exitAlert() }!!
        val rating = rated.findViewById<RatingBar>(R.id.rb_app_rating)
        // Calls the listener directly as a user change (fromUser = true), rating 5 stars.
        rating.onRatingBarChangeListener.onRatingChanged(rating, 5f, true)
        assertEquals(View.VISIBLE, rated.findViewById<View>(R.id.feedback_prompt).visibility)
        rated.findViewById<View>(R.id.mb_continue).performClick()
        // After a high rating, continuing opens the market: page for this package and closes the
        // dialog.
        assertEquals("market://details?id=${app.packageName}", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(rated.isShowing)

        val low = dialogAfter { activity.exitAlert() }!!
        // At 3 stars mb_continue is hidden, which leaves feedback; feedback sends a SENDTO intent
        // with a mailto: address.
        low.findViewById<RatingBar>(R.id.rb_app_rating).let { it.onRatingBarChangeListener.onRatingChanged(it, 3f, true) }
        assertEquals(View.GONE, low.findViewById<View>(R.id.mb_continue).visibility)
        low.findViewById<View>(R.id.mb_feedback).performClick()
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertTrue(mail.dataString!!.startsWith("mailto:"))

        // With checkActivities(true), startActivity throws when no activity resolves the intent,
        // so the mail intent fails and the toast is shown instead.
        shadowOf(app).checkActivities(true)
        dialogAfter { activity.exitAlert() }!!.findViewById<View>(R.id.mb_feedback).performClick()
        assertEquals("No email app found on your device", ShadowToast.getTextOfLatestToast())

        dialogAfter { activity.exitAlert() }!!.findViewById<View>(R.id.mb_exit).performClick()
        // Exiting from the dialog finishes MainActivity, not only the dialog.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun removeAdsDialogLinksAndUnpaidPurchase() {
        val activity = launch()
        // ib_remove_ads opens the subscription dialog, which shows the price billing reports.
        val dialog = dialogAfter { activity.findViewById<View>(R.id.ib_remove_ads).performClick() }!!
        assertEquals("$1.99", dialog.findViewById<TextView>(R.id.tv_subscription_price).text.toString())
        dialog.findViewById<View>(R.id.mb_terms_of_service).performClick()
        // The terms activity is built from the captured intent, to check that its content view's
        // first child shows the full terms string.
        val terms = Robolectric.buildActivity(TermsOfServiceActivity::class.java, shadowOf(activity).nextStartedActivity)
            .setup().get()
        val termsText = terms.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertEquals(terms.getString(R.string.terms_of_service_text), termsText.text.toString())
        dialog.findViewById<View>(R.id.mb_privacy_policy).performClick()
        assertEquals(PrivacyPolicyActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        dialog.findViewById<View>(R.id.mb_how_to_unsubscribe).performClick()
        // How-to-unsubscribe leaves the app with a VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)

        dialog.findViewById<View>(R.id.mb_subscribe).performClick()
        assertFalse(dialog.isShowing)
        // While the purchase flow is open, shouldShowAppOpenAd stays cleared.
        assertFalse(MainApplication.shouldShowAppOpenAd)
        idleFor(0)
        // The flag returns to true after 1500 ms of looper time. The purchase never completes
        // here, so no toast appears.
        idleFor(1500)
        assertTrue(MainApplication.shouldShowAppOpenAd)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun removeAdsNeedsNetworkAndPrice() {
        val activity = launch()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The current network is kept, so it can be restored after the offline check.
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        // With no active network, isNetworkConnected is false and the dialog is replaced by a
        // toast.
        activity.showRemoveAdsAlert()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Internet not connected"))

        connectivity.setActiveNetworkInfo(network)
        app.billingHandler = BillingHandler(app)
        // With a freshly built BillingHandler the dialog is refused with a billing-unavailable
        // toast, yet subscriptionPrice already holds the price.
        assertNull(dialogAfter { activity.showRemoveAdsAlert() })
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Billing service is unavailable"))
        assertEquals("$1.99", app.billingHandler!!.subscriptionPrice)
    }

    @Test
    fun completedPurchaseHidesRemoveAdsUntilSubscriptionEnds() {
        val activity = launch()
        val removeAds = activity.findViewById<View>(R.id.ib_remove_ads)
        // Reports a completed purchase as the billing library does: response OK with one PURCHASED
        // purchase.
        app.billingHandler!!.onPurchasesUpdated(
            BillingResult(BillingResponseCode.OK), listOf(Purchase(Purchase.PurchaseState.PURCHASED))
        )
        // The result reaches the screen through posted work, so the looper runs before the checks.
        idleFor(0)
        assertEquals(View.GONE, removeAds.visibility)
        assertEquals("Subscription Successful", ShadowToast.getTextOfLatestToast())
        // Writing is_subscribed = false straight into the billing preferences brings the button
        // back, so its visibility follows that stored flag and not the purchase callback.
        app.billingHandler!!.subscriptionPreferences.sharedPreferences.edit().putBoolean("is_subscribed", false).apply()
        idleFor(0)
        assertEquals(View.VISIBLE, removeAds.visibility)
    }

    @Test
    fun keyboardLaunchWaitsForTheInterstitialThenOffersRemoveAds() {
        // Setting SATKeyboard_int's default to true before launch makes the path from the keyboard
        // try an interstitial.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("SATKeyboard_int" to true))
        MainApplication.shouldShowAppOpenAd = true
        val start = SystemClock.uptimeMillis()
        // The from_keyboard extra takes that path: it clears shouldShowAppOpenAd and hides
        // ib_remove_ads while the ad is pending.
        val activity = launch(Intent(app, MainActivity::class.java).putExtra("from_keyboard", true))
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("SATKeyboard_int" to false))
        val loading = activity.findViewById<View>(R.id.rl_ad_loading)
        assertFalse(MainApplication.shouldShowAppOpenAd)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ib_remove_ads).visibility)
        val looper = shadowOf(Looper.getMainLooper())
        // Steps the looper one task at a time, at most 500 tasks, because idling straight through
        // would skip the moment the loading overlay is visible.
        assertTrue(generateSequence { looper.runOneTask(); loading.visibility }.take(500).any { it == View.VISIBLE })
        // Reaching the overlay took at least one second of looper time.
        assertTrue(SystemClock.uptimeMillis() - start >= 1000)
        idleFor(0)
        assertEquals(View.GONE, loading.visibility)
        assertTrue(MainApplication.shouldShowAppOpenAd)
        // Once the overlay is gone, the remove-ads offer follows within 500 ms and the button is
        // visible again.
        assertNotNull(dialogAfter { idleFor(500) })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ib_remove_ads).visibility)
    }

    @Test
    fun screenInterstitialLoadersKeepNoAdAfterNoFill() {
        val activity = launch()
        // After no fill, both loaders must leave their ad fields null.
        activity.loadEnableScreenInterstitialAd()
        activity.loadMainScreenInterstitialAd()
        idleFor(0)
        assertNull(activity.getEnableScreenInterstitialAd())
        assertNull(activity.getMainScreenInterstitialAd())
    }
}
