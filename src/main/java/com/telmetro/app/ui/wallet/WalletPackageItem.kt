package com.telmetro.app.ui.wallet

import android.app.Activity
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.telmetro.app.billing.PlayBilling
import com.telmetro.app.data.api.WalletPackageDto
import com.telmetro.app.data.api.WalletResponse
import kotlin.jvm.internal.Lambda

/**
 * The item content of the package list: one [PackageCard] per package, with its Google Play and
 * manual-payment actions remembered per package.
 */
internal class WalletPackageItem(
    private val items: List<WalletPackageDto>,
    private val wallet: WalletResponse,
    private val activity: Activity?,
    private val accountUuid: String?,
    private val billing: PlayBilling,
    private val viewModel: WalletViewModel,
    private val playState: State<PlayUiState>,
    private val walletState: State<WalletUiState>,
    private val manualPackage: MutableState<WalletPackageDto?>,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        `$this$items`: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int,
    ) {
        sourceInformation(`$composer`, "C148@6730L22:LazyDsl.kt#428nma")
        var `$dirty` = `$changed`
        // If the caller sent no bits for the scope, it is compared here: 4 marks it as changed and
        // 2 as unchanged.
        if (`$changed` and 0xE == 0) {
            `$dirty` = `$dirty` or if (`$composer`.changed(`$this$items`)) 4 else 2
        }
        if (`$changed` and 0x70 == 0) {
            // The same check for index in the next slot: 32 marks it as changed and 16 as
            // unchanged.
            `$dirty` = `$dirty` or if (`$composer`.changed(index)) 32 else 16
        }
        // 146 under the 0x2db mask means every checked parameter is known to be unchanged. Only
        // then, and only when the composer allows it, is this item skipped.
        if (`$dirty` and 0x2db != 146 || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                val tmp1_traceEventStart = -632812321
                traceEventStart(tmp1_traceEventStart, `$dirty`, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)")
            }
            // index must be below items.size, or this lookup throws.
            val pkg = items[index]
            val priceBdt = pkg.priceBdt
            // This group stays open until after PackageCard, so start and end must remain paired.
            `$composer`.startReplaceableGroup(-1921251087)
            // A blank Play price counts as not loaded.
            val resolvedPrice = playState.value.prices[pkg.productId]?.takeIf { it.isNotBlank() }
            // A Play purchase needs the channel enabled, a product id and a loaded, non-blank
            // price.
            val playEnabled =
                wallet.googlePlay.enabled &&
                    pkg.productId != null &&
                    resolvedPrice != null
            val playBusy = playState.value.busy
            // Manual payment is blocked while a submission is running and for packages that have
            // no BDT price.
            val manualEnabled = wallet.manual.enabled && priceBdt != null && !walletState.value.submitting
            `$composer`.startReplaceableGroup(-477600042)
            // The buy action captures the price, activity, account and both helpers, and it picks
            // its branch from whether they are null. It is rebuilt when any of them changes, so a
            // stale copy can never take the wrong branch.
            val tmp9_rcRf = `$composer`.changed(pkg)
            val tmp10_rcRf = `$composer`.changed(resolvedPrice)
            val tmp11_rcRf = `$composer`.changedInstance(activity)
            val tmp12_rcRf = `$composer`.changed(accountUuid)
            val tmp13_rcRf = `$composer`.changedInstance(billing)
            val tmp14_rcRf = `$composer`.changedInstance(viewModel)
            var tmp28_rcRf = `$composer`.rememberedValue()
            if (tmp9_rcRf or tmp10_rcRf or tmp11_rcRf or tmp12_rcRf or tmp13_rcRf or tmp14_rcRf || tmp28_rcRf === Composer.Companion.Empty) {
                tmp28_rcRf =
                    PackageBuyAction(pkg, resolvedPrice, activity, accountUuid, billing, viewModel)
                `$composer`.updateRememberedValue(tmp28_rcRf)
            }
            val tmp25_rcRf = tmp28_rcRf as () -> Unit
            `$composer`.endReplaceableGroup()
            val tmp26_rcRf = tmp25_rcRf
            `$composer`.startReplaceableGroup(-477584137)
            // Only pkg is compared here. A different manualPackage state alone does not rebuild
            // the select action.
            val tmp17_rcRf = `$composer`.changed(pkg)
            var tmp49_rcRf = `$composer`.rememberedValue()
            if (tmp17_rcRf || tmp49_rcRf === Composer.Companion.Empty) {
                tmp49_rcRf =
                    ManualPackageSelect(pkg, manualPackage)
                `$composer`.updateRememberedValue(tmp49_rcRf)
            }
            val tmp39_rcRf = tmp49_rcRf as () -> Unit
            `$composer`.endReplaceableGroup()
            // The button shows the Play price once it is loaded and the package's own price before
            // that. Play stays disabled while a purchase is busy.
            PackageCard(
                pkg,
                "Google Play" + " · " + (resolvedPrice ?: pkg.price),
                playEnabled && !playBusy,
                manualEnabled,
                tmp26_rcRf,
                tmp39_rcRf,
                `$composer`,
                0,
            )
            `$composer`.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
