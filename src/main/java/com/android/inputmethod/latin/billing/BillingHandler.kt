/*
 * Wraps a BillingClient for the single remove_ads subscription. Construction starts the
 * connection, and a successful setup makes queryPrice cache the product details and the first
 * offer's first price. launchPurchaseFlow needs those cached details and stores its failure
 * callback. The client then reports the outcome to onPurchasesUpdated, which either saves
 * is_subscribed as true or calls that callback, then clears it.
 */
package com.android.inputmethod.latin.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams

/**
 * The remove-ads subscription on Google Play Billing: connects, reads the subscription's price,
 * runs the purchase flow and records a completed purchase in SubscriptionPreferences.
 */
class BillingHandler(context: Context) : PurchasesUpdatedListener {
    val subscriptionPreferences = SubscriptionPreferences(context)
    /**
     * Null until a successful query, and stays null when the product has no offer or pricing
     * phase.
     */
    var subscriptionPrice: String? = null
        private set
    private var productDetails: ProductDetails? = null
    /**
     * Set only while a flow launched here is pending, and cleared after every update so a later
     * update never reaches an old callback.
     */
    private var onPurchaseFailed: ((Int) -> Unit)? = null
    /**
     * setListener(this) routes every purchase result to onPurchasesUpdated.
     */
    private val billingClient =
        BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()

    /**
     * Must stay below billingClient: Kotlin runs initializers in file order, so the client already
     * exists when reconnect uses it.
     */
    init {
        reconnect()
    }

    /**
     * Public so callers can retry; every successful setup queries the price again.
     */
    fun reconnect() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingResponseCode.OK) queryPrice()
            }

            // Nothing here reconnects after a lost connection; cached details and price stay as
            // they were until reconnect is called.
            override fun onBillingServiceDisconnected() {}
        })
    }

    private fun queryPrice() {
        val product = QueryProductDetailsParams.Product.newBuilder()
            .setProductId(SUBSCRIPTION_ID)
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
        billingClient.queryProductDetailsAsync(params) { billingResult, detailsList ->
            if (billingResult.responseCode != BillingResponseCode.OK) return@queryProductDetailsAsync
            // Only one product is requested, so the first entry is it; an empty list leaves
            // productDetails null.
            productDetails = detailsList.firstOrNull()
            // Takes the first offer's first pricing phase; if either list is empty the price
            // becomes null.
            subscriptionPrice = productDetails?.subscriptionOfferDetails?.firstOrNull()
                ?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice
        }
    }

    /**
     * [notSupported] runs when this Play Store can't sell subscriptions; [failed] gets the client's
     * connection state when the flow ends without a purchase.
     */
    fun launchPurchaseFlow(activity: Activity, notSupported: () -> Unit, failed: (Int) -> Unit) {
        // Returns right after calling notSupported, without touching the stored callback.
        if (billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode
            != BillingResponseCode.OK
        ) return notSupported()
        val details = productDetails
        // Without cached details, because the query has not finished or failed, failed gets the
        // connection state and no flow starts.
        val offer = details?.subscriptionOfferDetails?.firstOrNull()
            ?: return failed(billingClient.connectionState)
        // Stored before launching so onPurchasesUpdated can find it when the client reports back.
        onPurchaseFailed = failed
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(details)
            .setOfferToken(offer.offerToken)
            .build()
        val flowParams =
            BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams)).build()
        // A launch that is not OK reports through failed at once.
        if (billingClient.launchBillingFlow(activity, flowParams).responseCode != BillingResponseCode.OK)
            failed(billingClient.connectionState)
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        // Needs an OK result and at least one purchase in PURCHASED state, so a cancel or a
        // pending purchase goes to the failure branch.
        val purchased = billingResult.responseCode == BillingResponseCode.OK &&
                purchases?.any { it.purchaseState == Purchase.PurchaseState.PURCHASED } == true
        if (purchased) {
            // apply saves in the background; listeners on these preferences hear the change.
            subscriptionPreferences.sharedPreferences.edit()
                .putBoolean(SubscriptionPreferences.IS_SUBSCRIBED, true).apply()
        } else {
            // For an update not started by launchPurchaseFlow the callback is null and nothing
            // runs.
            onPurchaseFailed?.invoke(billingClient.connectionState)
        }
        onPurchaseFailed = null
    }

    companion object {
        const val SUBSCRIPTION_ID = "remove_ads"
    }
}
