/*
 * Supplies the country list, flag emoji for country codes, and a picker. The picker is a read-only
 * field that opens a dialog with a search box over a lazy list of the matching countries.
 */
package com.telmetro.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.util.Locale

data class Country(val code: String, val name: String)

/** Every ISO country, by its English name. */
val countries: List<Country> by lazy {
    /**
     * Built once on first use from the platform's ISO codes, named in English and sorted by name.
     */
    Locale.getISOCountries().map { Country(it, Locale("", it).getDisplayCountry(Locale.ENGLISH)) }.sortedBy { it.name }
}

/** The flag of a two-letter country code, made of its regional indicator symbols. */
fun flagEmoji(code: String): String =
    code.uppercase().filter { it in 'A'..'Z' }.map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")

/**
 * A read-only field showing the chosen country; a tap opens a searchable list, whose rows are
 * [CountryItemContent], and the chosen name comes back through [onSelect].
 */
@Composable
fun CountryPicker(value: String, onSelect: (String) -> Unit, modifier: Modifier = Modifier) {
    var open by remember { mutableStateOf(false) }
    // The field never takes typed text; the clickable modifier opens the dialog.
    OutlinedTextField(
        value = value, onValueChange = {}, readOnly = true, enabled = false,
        label = { Text("Country") },
        modifier = modifier.fillMaxWidth().clickable { open = true }
    )
    if (open) {
        // query is remembered inside the if, so it leaves composition on close and starts empty
        // each time the dialog opens.
        var query by remember { mutableStateOf("") }
        // A trimmed, case-insensitive substring match; an empty query shows every country.
        val shown = countries.filter { it.name.contains(query.trim(), ignoreCase = true) }
        val content = CountryItemContent(shown) { onSelect(it); open = false }
        AlertDialog(
            onDismissRequest = { open = false },
            confirmButton = { TextButton(onClick = { open = false }) { Text("Close") } },
            title = { Text("Choose your country") },
            text = {
                Column {
                    OutlinedTextField(query, { query = it }, label = { Text("Search") }, singleLine = true)
                    LazyColumn(Modifier.heightIn(max = 360.dp)) {
                        // Rows are keyed by country code.
                        items(shown.size, ItemKeyAt({ it.code }, shown), ItemContentTypeAt({ "country" }, shown)) { index ->
                            with(content) { Content(index) }
                        }
                    }
                }
            }
        )
    }
}
