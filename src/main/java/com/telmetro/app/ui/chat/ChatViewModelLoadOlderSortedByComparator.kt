/*
 * Comparator for MessageDto lists; a negative result puts the smaller id first, and equal ids give
 * zero.
 */
package com.telmetro.app.ui.chat

import com.telmetro.app.data.api.MessageDto

// Orders messages by ascending id.
internal class ChatViewModelLoadOlderSortedByComparator : Comparator<MessageDto> {
    override fun compare(a: MessageDto, b: MessageDto): Int = compareValues(a.id, b.id)
}
