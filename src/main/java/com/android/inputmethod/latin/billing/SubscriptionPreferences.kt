/*
 * Holds the subscription flag in a private preferences file named subscription_preferences.
 * BillingHandler writes IS_SUBSCRIBED through the exposed sharedPreferences, and readers call
 * getSubscriptionStatus.
 */
package com.android.inputmethod.latin.billing

import android.content.Context
import android.content.SharedPreferences

/**
 * Whether the remove-ads subscription is active, under the key is_subscribed; MainActivity
 * listens to these preferences for changes.
 */
class SubscriptionPreferences(context: Context) {
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("subscription_preferences", Context.MODE_PRIVATE)

    /**
     * False until a purchase has been recorded.
     */
    fun getSubscriptionStatus(): Boolean = sharedPreferences.getBoolean(IS_SUBSCRIBED, false)

    companion object {
        const val IS_SUBSCRIBED = "is_subscribed"
    }
}
