/*
 * Renders the person at a given list index as a full-width card in a lazy list. It hands that
 * person and the shared view model to PersonCardContent.
 */
package com.telmetro.app.ui.safety

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.telmetro.app.data.api.BriefPersonDto

class PersonItemContent(
    private val items: List<BriefPersonDto>,
    private val viewModel: SafetyViewModel,
) {
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // The index must lie within items; an out-of-range index throws.
        val p = items[index]
        
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        ) {
            PersonCardContent(p, viewModel)
        }
    }
}
