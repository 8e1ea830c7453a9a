/*
 * Comparator that puts MessageDto values in ascending id order, the same order deliverResult's
 * sortedBy produces.
 */
package com.telmetro.app.ui.chat

import com.telmetro.app.data.api.MessageDto

internal class ChatViewModelDeliverSortedByComparator : Comparator<MessageDto> {
    override fun compare(a: MessageDto, b: MessageDto): Int = compareValues(a.id, b.id)
}
