/*
 * Opens a match: its chat when it has a conversation id, otherwise the view model opens the person
 * by id.
 */
package com.telmetro.app.ui.matches

import com.telmetro.app.data.api.MatchDto

internal class MatchOpenAction(
    private val match: MatchDto,
    private val onOpenChat: (Long) -> Unit,
    private val viewModel: MatchesViewModel,
) : () -> Unit { override fun invoke() { val conversationId = match.conversationId; if (conversationId != null) onOpenChat(conversationId) else viewModel.openPerson(match.person.id) } }
