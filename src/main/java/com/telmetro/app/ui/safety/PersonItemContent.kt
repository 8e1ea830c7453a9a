package com.telmetro.app.ui.safety

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Draws one person card per list index. The same items list and viewModel serve every index.
 */
class PersonItemContent(
    private val items: List<Any?>,
    private val viewModel: SafetyViewModel,
) {
    @Composable
    operator fun invoke(scope: androidx.compose.foundation.lazy.LazyItemScope, index: Int) {
        // Every element must be a BriefPersonDto. Any other element, including null, fails this
        // cast.
        val p = items[index] as com.telmetro.app.data.api.BriefPersonDto
        
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        ) {
            PersonCardContent(p, viewModel)
        }
    }
}
