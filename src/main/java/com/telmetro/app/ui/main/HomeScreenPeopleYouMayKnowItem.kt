/*
 * Wraps the suggested-people row as a lazy grid item, passing the current suggestion list from the
 * UI state along with the open, add and dismiss callbacks, each taking a person id.
 */
package com.telmetro.app.ui.main

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class HomeScreenPeopleYouMayKnowItem(
    private val state: HomeUiState,
    private val onOpenPerson: (Long) -> Unit,
    private val onAddSuggestedFriend: (Long) -> Unit,
    private val onDismissSuggestion: (Long) -> Unit
) {

    @Composable
    fun LazyGridItemScope.Content() {
        PeopleYouMayKnow(
                people = state.peopleYouMayKnow,
                onOpenPerson = onOpenPerson,
                onAddFriend = onAddSuggestedFriend,
                onDismiss = onDismissSuggestion
            )
    }
}
