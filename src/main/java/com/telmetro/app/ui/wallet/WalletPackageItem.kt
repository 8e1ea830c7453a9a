/*
 * Builds one package card per list index by combining the package, the wallet's channel switches
 * and the live Play and wallet states into a label, two enabled flags and two click actions.
 * Reading both states inside the composable makes each card recompose when they change.
 */
package com.telmetro.app.ui.wallet

import android.app.Activity
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.telmetro.app.billing.PlayBilling
import com.telmetro.app.data.api.WalletPackageDto
import com.telmetro.app.data.api.WalletResponse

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
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val pkg = items[index]
        val priceBdt = pkg.priceBdt
        // A blank Play price counts as not loaded.
        val resolvedPrice = playState.value.prices[pkg.productId]?.takeIf { it.isNotBlank() }
        // Play needs the channel enabled, a product id and a loaded, non-blank price, so a package
        // without a product id is never buyable through Play.
        val playEnabled =
            wallet.googlePlay.enabled &&
                pkg.productId != null &&
                resolvedPrice != null
        val playBusy = playState.value.busy
        val manualEnabled = wallet.manual.enabled && priceBdt != null && !walletState.value.submitting
        // Keyed on every value the action reads, so a Play price that arrives later yields a new
        // action rather than a stale one.
        val onPlay = remember(pkg, resolvedPrice, activity, accountUuid, billing, viewModel) {
            PackageBuyAction(pkg, resolvedPrice, activity, accountUuid, billing, viewModel)
        }
        val onManual = remember(pkg) { ManualPackageSelect(pkg, manualPackage) }
        // The label falls back to the package's own price until Play reports one.
        PackageCard(
            pkg,
            "Google Play" + " · " + (resolvedPrice ?: pkg.price),
            playEnabled && !playBusy,
            manualEnabled,
            onPlay,
            onManual,
        )
    }
}
