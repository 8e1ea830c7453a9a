/*
 * Maps a list index to the content type computed for that commission item; out-of-range indexes
 * throw.
 */
package com.telmetro.app.ui.agent

import com.telmetro.app.data.api.AgentCommissionDto

class CommissionTabContentType(
    private val contentType: (AgentCommissionDto) -> Any?,
    private val items: List<AgentCommissionDto>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items.get(index))
}
