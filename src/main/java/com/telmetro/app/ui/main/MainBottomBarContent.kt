package com.telmetro.app.ui.main

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Bottom bar slot of MainScreen: builds the tab items from Tab.entries and forwards
// the selection to PremiumBottomBar.
internal class MainBottomBarContent(
    private val model: HomeViewModel,
    private val scope: CoroutineScope,
    private val homeGridState: LazyGridState,
    private val selected: MutableIntState
) {
    @Composable
    operator fun invoke() {
            // Items follow Tab.entries order, so the index PremiumBottomBar reports equals the
            // tab's ordinal.
            val bottomItems = Tab.entries.map { tab -> tab.label to tab.icon }
            val onSelectFn = remember(model, scope, homeGridState, selected) {
                // Search is closed on every selection. Selecting Home refreshes and scrolls to the
                // top even when Home is already selected, and this runs before selected is
                // updated.
                { tabIndex: Int ->
                    model.closeSearch()
                    // Selecting Home refreshes the feed and scrolls the grid back to the top.
                    if (tabIndex == Tab.Home.ordinal) {
                        model.refresh(true)
                        scope.launch { homeGridState.animateScrollToItem(0) }
                    }
                    selected.intValue = tabIndex
                }
            }
            PremiumBottomBar(bottomItems, selected.intValue, onSelectFn)
    }
}
