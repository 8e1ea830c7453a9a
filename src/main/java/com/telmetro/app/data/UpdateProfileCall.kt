/*
 * Turns a profile form into an update request, trimming its free-text fields, and sends it to the
 * API.
 */
package com.telmetro.app.data

import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.ProfileResponse
import com.telmetro.app.data.api.UpdateProfileRequest

suspend fun updateProfileCall(api: TelmeTroApi, form: ProfileForm): ProfileResponse {
    // Languages are split on commas, trimmed, stripped of empty entries, deduplicated and cut to
    // five, so "en, fr,,en" becomes [en, fr]; the preference values and interest ids pass through
    // untrimmed.
    return api.updateProfile(
        UpdateProfileRequest(
            form.name.trim(),
            form.country.trim(),
            form.city.trim(),
            form.bio.trim(),
            form.lookingFor,
            form.relationshipPreference,
            form.heightCm.trim(),
            form.profession.trim(),
            form.education.trim(),
            form.languages.split(',').map { it.trim() }.filter { it.isNotEmpty() }.distinct().take(5),
            form.interestIds,
        ),
    )
}
