package com.telmetro.app.ui.wallet

import androidx.compose.runtime.MutableState
import com.telmetro.app.data.api.WalletPackageDto

/**
 * Picks [pkg] as the package for manual payment by writing it into the [manualPackage] state.
 */
internal class ManualPackageSelect(
    private val pkg: WalletPackageDto,
    private val manualPackage: MutableState<WalletPackageDto?>,
) : Function0<Unit> {
    override fun invoke() {
        // Readers of manualPackage recompose with this package, which replaces any earlier choice.
        manualPackage.value = pkg
    }
}
