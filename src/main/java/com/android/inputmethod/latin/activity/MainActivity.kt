/*
 * Hosts the keyboard app's setup and settings screens in a navigation host. It picks the first
 * screen from whether this input method is enabled and selected, and it routes each back press, by
 * destination, either to a pop or to an exit/rating dialog. In onCreate it reads the subscription
 * status from the application's billing handler, along with remote-config flags, and it then
 * listens to the subscription preferences so ads are hidden once a subscription is active.
 * Interstitial ads are loaded into per-screen slots that other code reads and clears through
 * accessor pairs, while the exit and speak-and-translate ads are loaded and shown on the spot. A
 * nested handler polls the system input method settings every 200 ms and relaunches this activity
 * once the input method is enabled.
 */
package com.android.inputmethod.latin.activity

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import android.widget.Toast.LENGTH_SHORT

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.Navigation

import com.android.inputmethod.latin.R
import com.android.inputmethod.latin.application.MainApplication
import com.android.inputmethod.latin.databinding.ActivityMainBinding
import com.android.inputmethod.latin.preference.KeyboardPreferences
import com.android.inputmethod.latin.util.isInputMethodEnabled
import com.android.inputmethod.latin.util.isInputMethodSelected
import com.android.inputmethod.latin.util.isNetworkConnected
import com.android.inputmethod.latin.utils.LeakGuardHandlerWrapper
import com.android.inputmethod.latin.utils.UncachedInputMethodManagerUtils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.elevation.SurfaceColors
import com.google.android.material.textview.MaterialTextView

/**
 * Acts as its own click listener, used only for the remove-ads button, and as a
 * subscription-preference listener; registration happens in onCreate and is undone in onDestroy.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener,
    SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set in onCreate; the back handler and onPostCreate force-unwrap it, so they rely on onCreate
     * having run first.
     */
    private var keyboardPreferences: KeyboardPreferences? = null
    /**
     * Each of the next six slots holds one preloaded interstitial or null; the matching load
     * method fills it on success and clears it on failure.
     */
    private var enableScreenInterstitial: InterstitialAd? = null
    private var selectionScreenInterstitial: InterstitialAd? = null
    private var translatorScreenInterstitial: InterstitialAd? = null
    private var themeScreenInterstitial: InterstitialAd? = null
    private var soundAndVibrationSettingsScreenInterstitial: InterstitialAd? = null
    private var mainScreenInterstitial: InterstitialAd? = null
    /**
     * Filled only by loadExitInterstitialAd and cleared once that ad is dismissed.
     */
    private var exitInterstitialAd: InterstitialAd? = null
    /**
     * True when the launching intent carries the "from_keyboard" extra; it suppresses the delayed
     * remove-ads prompt in setScreen and enables the post-ad prompt in the speak-and-translate
     * flow.
     */
    var isFromKeyboard = false
    /**
     * Read by the back handler on the speak-and-translate screen: when true, back pops the stack
     * instead of opening the exit dialog.
     */
    var isFromFinalScreen = false
    private var rateUsDialog: AlertDialog? = null
    private var removeAdsDialog: AlertDialog? = null
    private lateinit var binding: ActivityMainBinding
    /**
     * Starts from the billing handler's stored status and is then kept in step by
     * onSharedPreferenceChanged.
     */
    private var isSubscribed = false
    var isActionPerformed = true
    /**
     * Remote-config value read in onCreate; nothing in this class reads it afterwards.
     */
    private var isThemeScreenInterstitialEnabled = true
    private var isExitInterstitialEnabled = true
    /**
     * Created in onCreate; this class never starts polling itself, so startPollingImeSettings has
     * to be called from elsewhere.
     */
    var mHandler: SettingsPoolingHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tints the status bar with the Material surface colour at elevation level 3, so it
        // matches the app bar surface.
        val color = SurfaceColors.SURFACE_3.getColor(this)
        window.statusBarColor = color

        binding = ActivityMainBinding.inflate(layoutInflater)

        // Falls back to false when there is no billing handler or no subscription preferences.
        isSubscribed =
            (application as MainApplication).billingHandler?.let {
                it.subscriptionPreferences?.getSubscriptionStatus()
            } ?: false
        isThemeScreenInterstitialEnabled =
            (application as MainApplication).firebaseRemoteConfig.getBoolean("selectTheme_int")
        val isSatKeyboardInterstitialEnabled =
            (application as MainApplication).firebaseRemoteConfig.getBoolean("SATKeyboard_int")
        isExitInterstitialEnabled =
            (application as MainApplication).firebaseRemoteConfig.getBoolean("exitDialogue_int")

        // The content view must be set before any binding views or the navigation host are touched
        // further down.
        setContentView(binding.root)

        mHandler = SettingsPoolingHandler(
            this,
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        )
        keyboardPreferences = KeyboardPreferences(this)
        isFromKeyboard = intent.getBooleanExtra("from_keyboard", false)

        // For an unsubscribed user arriving from the keyboard with the remote flag on, the
        // app-open ad is switched off, a full-screen ad is loaded and shown after one second, and
        // the remove-ads button stays hidden until that ad flow finishes.
        if (!isSubscribed && isFromKeyboard && isSatKeyboardInterstitialEnabled) {
            // The net effect is that shouldShowAppOpenAd ends up false; it is only set back to
            // true by the ad callbacks in loadAndShowSpeakAndTranslateInterstitialAd.
            if (MainApplication.shouldShowAppOpenAd) {
                MainApplication.shouldShowAppOpenAd = false
            }

            Handler(mainLooper).postDelayed({
                loadAndShowSpeakAndTranslateInterstitialAd()
            }, 1000)
            binding.ibRemoveAds.visibility = View.GONE
        }

        initializeView()
        binding.ibRemoveAds.setOnClickListener(this)
        (application as MainApplication).billingHandler?.let {
            // Keeps listening for the "is_subscribed" key while the activity lives; the
            // registration is removed in onDestroy.
            it.subscriptionPreferences?.sharedPreferences?.registerOnSharedPreferenceChangeListener(
                this
            )
        }

        // Tying the callback to this lifecycle owner means it stops receiving back events once the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    /**
     * Walks the current destination through four checks in order; the first one that matches
     * handles the press and returns, and any other destination simply pops the back stack.
     */
    private val onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Handle back press behavior here
                Navigation.findNavController(binding.navHostFragment).currentDestination?.let {
                    // The start screen never pops, because popping it would leave the host empty.
                    if (it.id == R.id.main_keyboard_fragment) {
                        // The main screen always goes straight to the exit dialog
                        if (true) exitAlert()
                        else {
                            if (isActionPerformed && showAd && isExitInterstitialEnabled)
                                loadExitInterstitialAd()
                            else exitAlert()
                        }
                        return
                    }
                }

                Navigation.findNavController(binding.navHostFragment).currentDestination?.let {
                    if (it.id == R.id.speak_and_translate_fragment) {
                        // While the walkthrough is showing, back is swallowed entirely. On a first
                        // run, neither branch below fires, so back also does nothing.
                        if (keyboardPreferences?.showWalkThrough!!) return
                        else if (!keyboardPreferences?.firstRun!!) {
                            // Once setup is done and the keyboard is the selected input method,
                            // back from this screen means leaving the app; otherwise it returns to
                            // the previous setup step.
                            if (isInputMethodSelected(this@MainActivity) && !isFromFinalScreen) exitAlert()
                            else Navigation.findNavController(binding.navHostFragment).popBackStack()
                        }
                        return
                    }
                }

                Navigation.findNavController(binding.navHostFragment).currentDestination?.let {
                    if (it.id == R.id.keyboard_selection_fragment) {
                        // After the first run, back leaves the app only if the keyboard is already
                        // enabled; during the first run it always pops.
                        if (!keyboardPreferences?.firstRun!!) {
                            if (isInputMethodEnabled(this@MainActivity)) exitAlert()
                            else Navigation.findNavController(binding.navHostFragment).popBackStack()
                            return
                        } else {
                            Navigation.findNavController(binding.navHostFragment).popBackStack()
                            return
                        }
                    }
                }

                Navigation.findNavController(binding.navHostFragment).currentDestination?.let {
                    // The enable screen is the first setup step, so back always offers the exit
                    // dialog.
                    if (it.id == R.id.keyboard_enable_fragment) {
                        exitAlert()
                        return
                    }
                }

                Navigation.findNavController(binding.navHostFragment).popBackStack()
            }
        }

    /**
     * Runs after onCreate, so keyboardPreferences has already been set when it is unwrapped here.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // On a first run, setScreen is skipped, so the navigation graph's own start destination
        // stays showing.
        if (!keyboardPreferences?.firstRun!!) setScreen()
    }

    private fun initializeView() {
        setSupportActionBar(binding.mbAppBar)
        // Buttons are only ever hidden here; showing them again happens in the preference listener
        // or in the ad callbacks.
        if (isSubscribed) binding.ibRemoveAds.visibility = View.GONE
    }

    private fun setScreen() {
        // The remove-ads prompt waits one second so it appears over the screen chosen below, and
        // the isDestroyed check stops it from showing on a finished activity.
        if (!isSubscribed && !isFromKeyboard)
            Handler(mainLooper).postDelayed({
                if (!isDestroyed) showRemoveAdsAlert()
            }, 1000)

        // Picks the first unfinished setup step. For example, enabled but not selected goes to the
        // selection screen, and enabled and selected goes to speak-and-translate.
        if (!isInputMethodEnabled(this)) {
            Navigation.findNavController(binding.navHostFragment)
                .navigate(R.id.keyboard_enable_fragment)
        } else if (!isInputMethodSelected(this)) {
            Navigation.findNavController(binding.navHostFragment)
                .navigate(R.id.keyboard_selection_fragment)
        } else {
            Navigation.findNavController(binding.navHostFragment)
                .navigate(R.id.speak_and_translate_fragment)
        }
    }

    /**
     * Before onCreate runs, this returns a fresh instance that is not stored, so each such call
     * creates a new one.
     */
    fun getKeyboardPreferences(): KeyboardPreferences {
        return keyboardPreferences ?: KeyboardPreferences(this)
    }

    /**
     * Only the "is_subscribed" key is handled; changes to any other key in the same preferences
     * are ignored.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == "is_subscribed") {
            val value: Boolean =
                sharedPreferences!!.getBoolean(key, false)
            // On subscribing, every cached interstitial is dropped so none of them can be shown,
            // and the remove-ads button is hidden.
            if (value) {
                isSubscribed = true
                binding.ibRemoveAds.visibility = View.GONE

                if (enableScreenInterstitial != null) enableScreenInterstitial = null
                if (selectionScreenInterstitial != null) selectionScreenInterstitial = null
                if (translatorScreenInterstitial != null) translatorScreenInterstitial = null
                if (themeScreenInterstitial != null) themeScreenInterstitial = null
                if (soundAndVibrationSettingsScreenInterstitial != null) soundAndVibrationSettingsScreenInterstitial =
                    null
                if (mainScreenInterstitial != null) mainScreenInterstitial = null
                if (exitInterstitialAd != null) exitInterstitialAd = null
                Toast.makeText(this, "Subscription Successful", Toast.LENGTH_SHORT).show()
            } else {
                // A lapsed subscription restores the remove-ads button, but the cleared ad slots
                // stay empty until their load methods run again.
                isSubscribed = false
                binding.ibRemoveAds.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Treats the toolbar's up arrow exactly like a system back press, so the same per-screen rules
     * apply to both.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var consumed = false
        // For the home item, the result stays false even though the back logic has already run.
        if (item.itemId == android.R.id.home) {
            onBackPressedCallback.handleOnBackPressed()
        } else consumed = super.onOptionsItemSelected(item)
        return consumed
    }

    /**
     * Builds a fresh dialog on each call and stores it in rateUsDialog, so onDestroy can dismiss
     * the most recent one.
     */
    fun exitAlert() {
        val builder = MaterialAlertDialogBuilder(this@MainActivity)
        val view = View.inflate(this@MainActivity, R.layout.layout_custom_exit_dialog, null)
        builder.setView(view)

        val feedbackPrompt = view.findViewById<TextView>(R.id.feedback_prompt)
        val exit = view.findViewById<MaterialButton>(R.id.mb_exit)
        val submit = view.findViewById<MaterialButton>(R.id.mb_feedback)
        val continueButton = view.findViewById<MaterialButton>(R.id.mb_continue)

        val rateBar = view.findViewById<RatingBar>(R.id.rb_app_rating)
        // Only a top rating the user set by hand (rating >= 5) reveals the prompt and the store
        // button. Any lower value, such as 4.5, or any change made in code shows the feedback
        // button instead.
        rateBar.onRatingBarChangeListener = RatingBar.OnRatingBarChangeListener { _, rating, fromUser ->
            if (fromUser && rating >= 5) {
                feedbackPrompt.visibility = View.VISIBLE
                submit.visibility = View.GONE
                continueButton.visibility = View.VISIBLE
            } else {
                feedbackPrompt.visibility = View.GONE
                submit.visibility = View.VISIBLE
                continueButton.visibility = View.GONE
            }
        }
        // The dialog is shown before the button listeners are attached; this is harmless because
        // clicks can only arrive on the main thread after this method returns.
        rateUsDialog = builder.create()
        rateUsDialog?.show()

        // Leaving through this button finishes the activity directly, without going back through
        // the navigation stack.
        exit.setOnClickListener {
            rateUsDialog?.dismiss()
            this@MainActivity.finish()
        }

        submit.setOnClickListener {
            sendFeedback()
            rateUsDialog?.dismiss()
        }

        // Opens this app's store listing, using the market: scheme with the current package name.
        continueButton.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)
                )
            )
            rateUsDialog?.dismiss()
        }
    }

    /**
     * Builds a mailto URI that carries the encoded subject and also puts the address and subject
     * in extras, so mail apps that read either form get them.
     */
    private fun sendFeedback() {
        val uriText = "mailto:" + "feedback@studio.example" +
                "?subject=" + Uri.encode("Feedback for Arabic Translator Keyboard")
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.putExtra(Intent.EXTRA_EMAIL, "feedback@studio.example")
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Arabic Translator Keyboard")
        intent.setData(Uri.parse(uriText))
        // With no app able to handle ACTION_SENDTO, startActivity throws, and the catch turns that
        // into a toast instead of a crash.
        try {
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "No email app found on your device", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Holds the activity through the wrapper, not as a direct field, and polls on its looper until
     * this input method shows up as enabled.
     */
    class SettingsPoolingHandler(
        ownerInstance: MainActivity,
        private val mImmInHandler: InputMethodManager
    ) : LeakGuardHandlerWrapper<MainActivity?>(ownerInstance) {
        override fun handleMessage(msg: Message) {
            // A null owner means the activity is gone, so the message is dropped and no further
            // poll is scheduled.
            val mainActivity = ownerInstance
            if (mainActivity != null) {
                when (msg.what) {
                    MSG_POLLING_IME_SETTINGS -> {
                        // Uses the uncached check with the manager captured at construction, so
                        // each tick reflects the current system settings.
                        if (UncachedInputMethodManagerUtils.isThisImeEnabled(
                                mainActivity,
                                mImmInHandler
                            )
                        ) {
                            // Polling stops here: no new message is posted once the input method
                            // is enabled.
                            mainActivity.invokeSetupWizardOfThisIme()
                            return
                        }
                        // Not enabled yet, so the next check is scheduled 200 ms from now.
                        startPollingImeSettings()
                    }
                }
            }
        }

        fun startPollingImeSettings() {
            sendMessageDelayed(
                obtainMessage(MSG_POLLING_IME_SETTINGS),
                IME_SETTINGS_POLLING_INTERVAL
            )
        }

        /**
         * Removes any pending poll message; calling it when nothing is pending does nothing.
         */
        fun cancelPollingImeSettings() {
            removeMessages(MSG_POLLING_IME_SETTINGS)
        }

        companion object {
            private const val MSG_POLLING_IME_SETTINGS: Int = 0
            private const val IME_SETTINGS_POLLING_INTERVAL: Long = 200
        }
    }

    /**
     * Brings this activity back to the front. With CLEAR_TOP and SINGLE_TOP, an existing instance
     * at the top of the task receives the intent in onNewIntent rather than being recreated.
     */
    fun invokeSetupWizardOfThisIme() {
        val intent = Intent()
        intent.setClass(this@MainActivity, MainActivity::class.java)
        intent.setFlags(
            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
        )
        startActivity(intent)
    }

    /**
     * Shows or hides the full-screen loading overlay that the ad flows in this class also toggle
     * directly.
     */
    fun setAdLoadingUi(set: Boolean) {
        if (set) binding.rlAdLoading.visibility = View.VISIBLE
        else binding.rlAdLoading.visibility = View.GONE
    }

    /**
     * Bails out with a toast when offline or when no price is known, so the purchase dialog never
     * shows an empty price.
     */
    fun showRemoveAdsAlert() {
        if (!isNetworkConnected(this)) {
            Toast.makeText(
                this@MainActivity,
                "Internet not connected, please retry after connecting to an internet connection",
                LENGTH_SHORT
            ).show()
            return
        }

        // Dismisses any earlier copy first, so repeated taps never stack two purchase dialogs.
        if (removeAdsDialog?.isShowing == true) removeAdsDialog?.dismiss()

        val subsPrice = (application as MainApplication).billingHandler?.subscriptionPrice
        // Safe-call and comparison cover both the null and the blank cases: a null price gives
        // null != false, which is true, and a blank price gives true != false, which is also true.
        // Either way the handler is asked to reconnect before returning.
        if (subsPrice?.isNullOrBlank() != false) {
            Toast.makeText(
                this@MainActivity,
                "Billing service is unavailable at the moment, please try later",
                LENGTH_SHORT
            ).show()
            (application as MainApplication).billingHandler?.reconnect()
            return
        }

        var adRemoveAlertDialog: AlertDialog
        val builder = AlertDialog.Builder(this@MainActivity)
        val view = layoutInflater.inflate(R.layout.layout_subscription_dialog, null)
        builder.setView(view)

        val closeButton = view.findViewById<ImageButton>(R.id.ib_close)
        val tv_remove_ads_plan = view.findViewById<MaterialTextView>(R.id.tv_subscription_price)
        val mb_term_of_service = view.findViewById<MaterialButton>(R.id.mb_terms_of_service)
        val mb_privacy_policy = view.findViewById<MaterialButton>(R.id.mb_privacy_policy)
        val mb_how_to_unsubscribe = view.findViewById<MaterialButton>(R.id.mb_how_to_unsubscribe)
        val subscribeButton = view.findViewById<MaterialButton>(R.id.mb_subscribe)

        tv_remove_ads_plan.text = subsPrice
        removeAdsDialog = builder.create()
        adRemoveAlertDialog = removeAdsDialog!!
        // Clears the window background so the rounded card in the layout shows without the default
        // dialog frame.
        adRemoveAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        adRemoveAlertDialog.show()
        // Uses removeAdsDialog rather than the local, which works because that field still points
        // at this dialog.
        closeButton.setOnClickListener { removeAdsDialog?.dismiss() }

        mb_term_of_service.setOnClickListener {
            startActivity(
                Intent(
                    this@MainActivity,
                    TermsOfServiceActivity::class.java
                )
            )
        }

        mb_privacy_policy.setOnClickListener {
            startActivity(
                Intent(
                    this@MainActivity,
                    PrivacyPolicyActivity::class.java
                )
            )
        }
        // Opens an external help page in a browser and closes the purchase dialog.
        mb_how_to_unsubscribe.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://support.google.com/googlenews/answer/7018481?hl=en-GB&co=GENIE.Platform%3DAndroid")
                )
            )
            removeAdsDialog?.dismiss()
        }

        subscribeButton.setOnClickListener {
            // App-open ads stay off while the purchase flow is on screen, and every outcome below
            // turns them back on after 1.5 s.
            MainApplication.shouldShowAppOpenAd = false
            removeAdsDialog?.dismiss()
            (application as MainApplication).billingHandler?.launchPurchaseFlow(this@MainActivity,
                {
                    // Runs when the first callback fires, which warns that subscriptions are not
                    // supported on this device.
                    Handler(mainLooper).postDelayed({
                        MainApplication.shouldShowAppOpenAd = true
                    }, 1500)
                    Toast.makeText(
                        this@MainActivity,
                        "The Google Play on this device does not support subscriptions",
                        LENGTH_SHORT
                    ).show()
                },
                {
                    // A code of 0 from the second callback shows the billing-unavailable toast and
                    // triggers a reconnect; any other code only schedules the app-open flag reset.
                    if (it == 0) {
                        Toast.makeText(
                            this@MainActivity,
                            "Billing service is unavailable at the moment, please try later",
                            LENGTH_SHORT
                        ).show()
                        (application as MainApplication).billingHandler?.reconnect()
                    }

                    Handler(mainLooper).postDelayed({
                        MainApplication.shouldShowAppOpenAd = true
                    }, 1500)
                })
        }
    }

    /**
     * Only the remove-ads button is wired to this listener; the isDestroyed check avoids showing a
     * dialog on a finished activity.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.ib_remove_ads) if (!isDestroyed) showRemoveAdsAlert()
    }

    /**
     * Unregisters the preference listener added in onCreate and dismisses any visible dialog, so
     * no window is left attached to the destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()

        (application as MainApplication).billingHandler?.let {
            it.subscriptionPreferences?.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(
                this
            )
        }

        rateUsDialog?.let { if (it.isShowing) it.dismiss() }
        removeAdsDialog?.let { if (it.isShowing) it.dismiss() }
    }

    /**
     * Each getter and null-setter pair below lets code outside this class read a preloaded ad and
     * then clear its slot.
     */
    fun getEnableScreenInterstitialAd(): InterstitialAd? {
        return enableScreenInterstitial
    }

    fun setEnableScreenInterstitialAdToNull() {
        enableScreenInterstitial = null
    }

    fun getSelectionScreenInterstitialAd(): InterstitialAd? {
        return selectionScreenInterstitial
    }

    fun setSelectionScreenInterstitialAdToNull() {
        selectionScreenInterstitial = null
    }

    fun getTranslatorScreenInterstitialAd(): InterstitialAd? {
        return translatorScreenInterstitial
    }

    fun setTranslatorScreenInterstitialAdToNull() {
        translatorScreenInterstitial = null
    }

    fun getThemeScreenInterstitialAd(): InterstitialAd? {
        return themeScreenInterstitial
    }

    fun setThemeScreenInterstitialAdToNull() {
        themeScreenInterstitial = null
    }

    fun getSoundAndVibrationSettingsScreenInterstitialAd(): InterstitialAd? {
        return soundAndVibrationSettingsScreenInterstitial
    }

    fun setSoundAndVibrationSettingsScreenInterstitialAdToNull() {
        soundAndVibrationSettingsScreenInterstitial = null
    }

    fun getMainScreenInterstitialAd(): InterstitialAd? {
        return mainScreenInterstitial
    }

    fun setMainScreenInterstitialAdToNull() {
        mainScreenInterstitial = null
    }

    /**
     * Like the other load methods, the ad is only stored here, not shown; failure leaves the slot
     * null, so a reader gets null rather than a stale ad.
     */
    fun loadEnableScreenInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this,
            getString(R.string.admob_interstitial),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    enableScreenInterstitial = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    enableScreenInterstitial = null
                }
            })
    }

    fun loadSelectionScreenInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this,
            getString(R.string.admob_interstitial),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    selectionScreenInterstitial = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    selectionScreenInterstitial = null
                }
            })
    }

    /**
     * Loads the same ad unit that the immediate speak-and-translate flow uses, but only caches the
     * result.
     */
    fun loadTranslatorScreenInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this,
            getString(R.string.admob_interstitial_speak_and_translate),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    translatorScreenInterstitial = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    translatorScreenInterstitial = null
                }
            })
    }

    /**
     * This method and the next one load from the same test ad unit string.
     */
    fun loadThemeScreenInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this,
            getString(R.string.admob_interstitial_test),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    themeScreenInterstitial = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    themeScreenInterstitial = null
                }
            })
    }

    fun loadSoundAndVibrationSettingsScreenInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this,
            getString(R.string.admob_interstitial_test),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    soundAndVibrationSettingsScreenInterstitial = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    soundAndVibrationSettingsScreenInterstitial = null
                }
            })
    }

    /**
     * Stores into the main-screen slot while using the final-screen ad unit string.
     */
    fun loadMainScreenInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this,
            getString(R.string.admob_id_interstitial_final_screen),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mainScreenInterstitial = interstitialAd
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    mainScreenInterstitial = null
                }
            })
    }

    /**
     * Covers the screen with the loading overlay while the request runs. Either outcome ends in
     * the exit dialog: directly on failure, or after the ad is dismissed on success.
     */
    private fun loadExitInterstitialAd() {
        binding.rlAdLoading.visibility = View.VISIBLE
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this,
            getString(R.string.admob_interstitial_exit),
            adRequest,
            object : InterstitialAdLoadCallback() {
                // The overlay stays visible here and is hidden by showInterstitialAdAndExitAlert
                // after its delay.
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    exitInterstitialAd = interstitialAd
                    showInterstitialAdAndExitAlert()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    binding.rlAdLoading.visibility = View.GONE
                    exitInterstitialAd = null
                    exitAlert()
                }
            })
    }

    /**
     * Loads and shows at once rather than caching, with the overlay shown meanwhile. Success and
     * failure both restore the app-open flag and, for keyboard launches, reveal the remove-ads
     * button and prompt after 500 ms.
     */
    private fun loadAndShowSpeakAndTranslateInterstitialAd() {
        binding.rlAdLoading.visibility = View.VISIBLE
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(this,
            getString(R.string.admob_interstitial_speak_and_translate),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    binding.rlAdLoading.visibility = View.GONE
                    // The callback must be set before show, so the follow-up runs when the user
                    // closes the ad.
                    interstitialAd.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                MainApplication.shouldShowAppOpenAd = true

                                // Re-shows the button hidden in onCreate on this path; the
                                // isDestroyed check guards against the activity having finished
                                // during the delay.
                                if (isFromKeyboard) Handler(mainLooper).postDelayed({
                                    binding.ibRemoveAds.visibility = View.VISIBLE

                                    if (!isDestroyed) showRemoveAdsAlert()
                                }, 500)
                            }
                        }
                    interstitialAd.show(this@MainActivity)
                }

                // Failure takes the same follow-up as dismissal, so a keyboard launch still
                // reaches the remove-ads prompt when no ad is available.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    binding.rlAdLoading.visibility = View.GONE
                    MainApplication.shouldShowAppOpenAd = true

                    if (isFromKeyboard) Handler(mainLooper).postDelayed({
                        binding.ibRemoveAds.visibility = View.VISIBLE

                        if (!isDestroyed) showRemoveAdsAlert()
                    }, 500)
                }
            })
    }

    /**
     * Waits 500 ms, hides the overlay, then shows the cached exit ad; if the slot was cleared in
     * the meantime (for example by subscribing), the exit dialog opens straight away.
     */
    private fun showInterstitialAdAndExitAlert() {
        Handler(mainLooper).postDelayed({
            binding.rlAdLoading.visibility = View.GONE
            val interstitialAd = exitInterstitialAd
            if (interstitialAd != null) {
                // Clearing the slot on dismissal means each loaded exit ad is shown at most once.
                interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        exitInterstitialAd = null
                        exitAlert()
                    }
                }
                interstitialAd.show(this@MainActivity)
                showAd = false
            } else exitAlert()
        }, 500)
    }

    /**
     * Shared by every instance of this activity, since it lives in the companion object.
     */
    companion object {
        // Reads always report false; writes still update the stored flag
        var showAd: Boolean = true
            get() = false
    }
}
