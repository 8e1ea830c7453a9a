package com.telmetro.app.billing

import android.app.Activity
import android.app.Application
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.ui.wallet.PlayUiState
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Coin purchases through Google Play. Publishes the Play prices of the wallet's packages, launches
 * the purchase flow, and hands each completed purchase to the server, which credits the coins;
 * only then is the purchase consumed, so a pack can be bought again. Where Play is unavailable no
 * price loads and nothing is bought.
 */
class PlayBilling(
    app: Application,
    private val repository: AppRepository,
) : PurchasesUpdatedListener {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val _state = MutableStateFlow(PlayUiState())
    val state: StateFlow<PlayUiState> = _state.asStateFlow()

    private val products = mutableMapOf<String, ProductDetails>()

    private val client = BillingClient.newBuilder(app)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    init {
        connect()
    }

    private fun connect() {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode != BillingClient.BillingResponseCode.OK) return
                // Prices and purchases not yet credited belong to a signed-in account (an agent has
                // no wallet); reload both whenever one signs in.
                scope.launch {
                    repository.session.session.map { it?.takeIf { s -> !s.isAgent }?.token }.distinctUntilChanged().filterNotNull().collect {
                        loadPrices()
                        redeliver()
                    }
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    /** Starts the Play purchase of [productId]; [accountTag] ties the purchase to the account. */
    fun buy(activity: Activity, productId: String, accountTag: String) {
        val details = products[productId]
        if (!client.isReady || details == null) {
            _state.update { it.copy(message = "Google Play is not available right now.") }
            if (!client.isReady) connect()
            return
        }
        _state.update { it.copy(busy = true, message = null) }
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(
                listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()),
            )
            .setObfuscatedAccountId(accountTag)
            .build()
        if (client.launchBillingFlow(activity, params).responseCode != BillingClient.BillingResponseCode.OK) {
            _state.update { it.copy(busy = false, message = "The purchase could not be started.") }
        }
    }

    fun clearMessage() {
        _state.update { it.copy(message = null) }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK ->
                if (purchases.isNullOrEmpty()) _state.update { it.copy(busy = false) }
                else purchases.forEach { scope.launch { deliver(it) } }
            BillingClient.BillingResponseCode.USER_CANCELED -> _state.update { it.copy(busy = false) }
            else -> _state.update { it.copy(busy = false, message = "The purchase did not go through.") }
        }
    }

    private fun loadPrices() {
        scope.launch {
            val ids = ((repository.wallet() as? ApiResult.Ok)?.value?.packages ?: return@launch)
                .mapNotNull { it.productId }
            if (ids.isEmpty()) return@launch
            val params = QueryProductDetailsParams.newBuilder().setProductList(
                ids.map {
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                },
            ).build()
            client.queryProductDetailsAsync(params) { result, details ->
                if (result.responseCode != BillingClient.BillingResponseCode.OK) return@queryProductDetailsAsync
                scope.launch {
                    details.forEach { products[it.productId] = it }
                    val prices = details.mapNotNull { d -> d.oneTimePurchaseOfferDetails?.let { d.productId to it.formattedPrice } }
                    _state.update { it.copy(prices = it.prices + prices) }
                }
            }
        }
    }

    /** Purchases paid for but not yet credited (the app closed in between) are sent again. */
    private fun redeliver() {
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        client.queryPurchasesAsync(params) { result, purchases ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) return@queryPurchasesAsync
            purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                .forEach { scope.launch { deliver(it) } }
        }
    }

    private suspend fun deliver(purchase: Purchase) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            _state.update { it.copy(busy = false, message = "Your payment is pending. Coins are added once it completes.") }
            return
        }
        val productId = purchase.products.firstOrNull() ?: return
        when (val result = repository.playPurchase(productId, purchase.purchaseToken)) {
            is ApiResult.Ok -> {
                client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { _, _ -> }
                val added = result.value.purchase.balanceAdded
                _state.update { it.copy(busy = false, message = "$added added to your balance.") }
            }
            is ApiResult.Err -> _state.update { it.copy(busy = false, message = result.message) }
        }
    }

    companion object {
        /** The account's uuid, hashed so that Play never sees it (64 hex characters, Play's limit). */
        fun accountTag(accountUuid: String): String =
            MessageDigest.getInstance("SHA-256").digest(accountUuid.toByteArray())
                .joinToString("") { "%02x".format(it) }
    }
}
