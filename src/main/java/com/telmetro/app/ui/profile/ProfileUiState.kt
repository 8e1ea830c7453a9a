/*
 * Holds profile screen state as one immutable value; a new instance starts loading, with no
 * profile or options yet.
 */
package com.telmetro.app.ui.profile

import com.telmetro.app.data.api.ProfileDto
import com.telmetro.app.data.api.ProfileOptionsDto

data class ProfileUiState(
    val loading: Boolean = true,
    val profile: ProfileDto? = null,
    val options: ProfileOptionsDto? = null,
    val saving: Boolean = false,
    val photoBusy: Boolean = false,
    val verifying: Boolean = false,
    val message: String? = null,
)
