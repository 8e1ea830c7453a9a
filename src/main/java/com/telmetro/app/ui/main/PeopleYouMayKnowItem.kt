/*
 * Renders the person at index in people as a 140dp-wide card with 16dp rounded corners on the
 * theme surface color. It hands that person and the open, dismiss and add-friend callbacks to
 * PeopleYouMayKnowCardContent, which draws the card's contents.
 */
package com.telmetro.app.ui.main

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telmetro.app.data.api.BriefPersonDto

@Composable
internal fun LazyItemScope.PeopleYouMayKnowItem(
    index: Int,
    people: List<BriefPersonDto>,
    onOpenPerson: (Long) -> Unit,
    onDismiss: (Long) -> Unit,
    onAddFriend: (Long) -> Unit,
) {
    // The index must lie within people, or this lookup throws; each call draws only this one
    // entry.
    val p = people[index]
    Card(
        modifier = Modifier.width(140.dp),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        PeopleYouMayKnowCardContent(
            person = p,
            onOpenPerson = onOpenPerson,
            onDismiss = onDismiss,
            onAddFriend = onAddFriend,
        )
    }
}
