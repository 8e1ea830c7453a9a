/*
 * Maps a list index to the content type computed for that withdrawal; out-of-range indexes throw.
 */
package com.telmetro.app.ui.agent

import com.telmetro.app.data.api.AgentWithdrawalDto

class CommissionTabWithdrawalContentType(
    private val contentType: (AgentWithdrawalDto) -> Any?,
    private val items: List<AgentWithdrawalDto>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items.get(index))
}
