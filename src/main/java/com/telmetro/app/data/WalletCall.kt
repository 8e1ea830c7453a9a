/*
 * Fetches the wallet response from the API, with no arguments and no changes.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.WalletResponse

internal suspend fun walletCall(api: TelmeTroApi): WalletResponse = api.wallet()
