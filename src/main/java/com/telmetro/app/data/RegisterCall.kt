/*
 * Builds a registration request from a form and device id, normalizing text fields before sending
 * it through the API.
 */
package com.telmetro.app.data

import android.os.Build
import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.RegisterRequest

/** `register`: trimmed name and country plus blank→null contact fields, the device id, and
 *  [android.os.Build.MODEL]. */
internal class RegisterCall(private val form: RegisterForm, private val deviceId: String) {
    /**
     * Only the name, country and contact fields are trimmed: password, dateOfBirth, gender and
     * language go through as entered, so a mobile of "  " becomes null while a password with
     * spaces keeps them.
     */
    suspend operator fun invoke(api: TelmeTroApi) = api.register(
        RegisterRequest(
            name = form.name.trim(),
            mobile = form.mobile.trim().ifBlank { null },
            email = form.email.trim().ifBlank { null },
            password = form.password,
            dateOfBirth = form.dateOfBirth,
            gender = form.gender,
            country = form.country.trim(),
            language = form.language,
            deviceId = deviceId,
            deviceName = Build.MODEL
        )
    )
}
