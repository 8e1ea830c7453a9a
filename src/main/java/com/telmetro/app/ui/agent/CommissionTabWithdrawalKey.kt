/*
 * Maps a list index to the non-null key computed for that withdrawal; out-of-range indexes throw.
 */
package com.telmetro.app.ui.agent

import com.telmetro.app.data.api.AgentWithdrawalDto

class CommissionTabWithdrawalKey(
    private val key: (AgentWithdrawalDto) -> Any,
    private val items: List<AgentWithdrawalDto>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items.get(index))
}
