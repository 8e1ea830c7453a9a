/*
 * Renders the save button of a channel form and, on click, collects the field states into a
 * ChannelForm that goes to onSave. Picked photo and banner URIs are first copied through
 * copyPickedImage, whose pair supplies the content and its MIME type. The label and spinner come
 * from SaveButtonLabel.
 */
package com.telmetro.app.ui.channels

import android.content.Context
import android.net.Uri

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.telmetro.app.data.api.ChannelDto

internal class ChannelFormSaveButton(
    private val working: Boolean,
    private val context: Context,
    private val onSave: (ChannelForm) -> Unit,
    private val nameState: androidx.compose.runtime.MutableState<String>,
    private val descriptionState: androidx.compose.runtime.MutableState<String>,
    private val categoryState: androidx.compose.runtime.MutableState<String>,
    private val websiteState: androidx.compose.runtime.MutableState<String>,
    private val photoUriState: androidx.compose.runtime.MutableState<Uri?>,
    private val bannerUriState: androidx.compose.runtime.MutableState<Uri?>,
    private val initial: ChannelDto?,
) {
    private fun submitForm(
    ) {
        // Values are read from the states at click time, so the form carries whatever was entered
        // last.
        val photoUri = photoUriState.value
        val photo = photoUri?.let { uri ->
            copyPickedImage(context, uri, "channel_photo")
        }
        val bannerUri = bannerUriState.value
        val banner = bannerUri?.let { uri ->
            copyPickedImage(context, uri, "channel_banner")
        }
        onSave(ChannelForm(
            name = nameState.value,
            description = descriptionState.value.ifBlank {
                null
            },
            category = categoryState.value.ifBlank {
                null
            },
            website = websiteState.value.ifBlank {
                null
            },
            photo = photo?.first,
            photoMime = photo?.second,
            banner = banner?.first,
            bannerMime = banner?.second,
        ))
    }

    @Composable
    operator fun invoke() {
        // The photo and banner states are not part of the keys.
        val onClick = remember(context, onSave, nameState, descriptionState, categoryState, websiteState) {
            { submitForm() }
        }
        // The button is disabled while working, so a save in progress can't be submitted again.
        TextButton(onClick, enabled = !working) { SaveButtonLabel(working, initial)(this) }
    }
}
