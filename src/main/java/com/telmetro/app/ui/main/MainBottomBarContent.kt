package com.telmetro.app.ui.main

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Bottom bar slot of MainScreen: builds the tab items from Tab.entries and forwards
// the selection to PremiumBottomBar.
internal class MainBottomBarContent(
    private val model: HomeViewModel,
    private val scope: CoroutineScope,
    private val homeGridState: LazyGridState,
    private val selected: MutableIntState
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        // Skips when the caller reports no change and the composer allows skipping.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    2098707916, changed, -1,
                    "com.telmetro.app.ui.main.MainScreen.<anonymous> (MainScreens.kt:515)"
                )
            }
            // Items follow Tab.entries order, so the index PremiumBottomBar reports equals the
            // tab's ordinal.
            val bottomItems = com.telmetro.app.ui.main.Tab.entries.map { tab -> tab.label to tab.icon }
            val sel = mainScreenSelected(selected)
            composer.startReplaceableGroup(1671544902)
            val modelChanged = composer.changedInstance(model)
            val scopeChanged = composer.changedInstance(scope)
            // Uses or rather than || so all four changed() calls run on every pass and the stored
            // values stay aligned.
            val ownersChanged = modelChanged or scopeChanged
            val gridChanged = ownersChanged or composer.changed(homeGridState)
            val selectedChanged = composer.changed(selected)
            var onSelectValue = composer.rememberedValue()
            if (gridChanged or selectedChanged || onSelectValue == Composer.Empty) {
                // Search is closed on every selection. Selecting Home refreshes and scrolls to the
                // top even when Home is already selected, and this runs before selected is
                // updated.
                val onSelect: (Int) -> Unit = { tabIndex ->
                    model.closeSearch()
                    // Selecting Home refreshes the feed and scrolls the grid back to the top.
                    if (tabIndex == com.telmetro.app.ui.main.Tab.Home.ordinal) {
                        model.refresh(true)
                        scope.launch { homeGridState.animateScrollToItem(0) }
                    }
                    setMainScreenSelected(selected, tabIndex)
                }
                composer.updateRememberedValue(onSelect)
                onSelectValue = onSelect
            }
            val onSelectFn = onSelectValue as Function1<Int, Unit>
            composer.endReplaceableGroup()
            com.telmetro.app.ui.main.BottomBarKt.PremiumBottomBar(bottomItems, sel, onSelectFn, composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
