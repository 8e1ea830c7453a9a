/*
 * Resolves a lazy-list index to the key that the supplied function gives for that list entry.
 */
package com.telmetro.app.ui.matches

import com.telmetro.app.data.api.BriefPersonDto

/** Stable key per [BriefPersonDto]. */
internal class LikesCardItemKeys(
    private val key: (BriefPersonDto) -> Any,
    private val items: List<BriefPersonDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
