/*
 * Toggles a category chip: clicking the selected option clears the category, otherwise selects
 * that option.
 */
package com.telmetro.app.ui.channels

internal class CategoryOptionClick(
    private val selected: Boolean,
    private val option: String,
    private val categoryState: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        categoryState.value = if (selected) "" else option
    }
}
