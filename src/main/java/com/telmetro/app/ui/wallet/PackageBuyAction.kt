package com.telmetro.app.ui.wallet

import android.app.Activity
import com.telmetro.app.billing.PlayBilling
import com.telmetro.app.data.api.WalletPackageDto

/**
 * The Play button's action for a package: buys it through Google Play when a Play price, an
 * activity and the account are known, and otherwise runs the test purchase for its product.
 */
internal class PackageBuyAction(
    private val pkg: WalletPackageDto,
    private val playPrice: String?,
    private val activity: Activity?,
    private val accountUuid: String?,
    private val billing: PlayBilling,
    private val viewModel: WalletViewModel,
) : Function0<Unit> {
    override fun invoke() {
        // A package with no product id does nothing when tapped.
        val productId = pkg.productId ?: return
        // All three values are needed for a real Play purchase. If any one is missing, the test
        // purchase runs, even when a Play price is known.
        if (playPrice != null && activity != null && accountUuid != null) {
            billing.buy(activity, productId, PlayBilling.accountTag(accountUuid))
        } else {
            viewModel.testPlayPurchase(productId)
        }
    }
}
