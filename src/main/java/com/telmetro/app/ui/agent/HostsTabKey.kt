/*
 * Maps a list index to the non-null key computed for that host; out-of-range indexes throw.
 */
package com.telmetro.app.ui.agent

import com.telmetro.app.data.api.AgentHostDto

class HostsTabKey(
    private val key: (AgentHostDto) -> Any,
    private val items: List<AgentHostDto>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items.get(index))
}
