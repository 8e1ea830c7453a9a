/*
 * Function object that, when invoked, passes the country's name to onSelect.
 */
package com.telmetro.app.ui.components

// Click action
class CountryClickAction(private val onSelect: (String) -> Unit, private val country: Country) : () -> Unit {
    override fun invoke() {
        onSelect(country.name)
    }
}
