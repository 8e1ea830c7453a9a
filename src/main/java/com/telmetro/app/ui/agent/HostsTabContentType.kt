/*
 * Maps a list index to the content type computed for that host; out-of-range indexes throw.
 */
package com.telmetro.app.ui.agent

import com.telmetro.app.data.api.AgentHostDto

class HostsTabContentType(
    private val contentType: (AgentHostDto) -> Any?,
    private val items: List<AgentHostDto>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items.get(index))
}
