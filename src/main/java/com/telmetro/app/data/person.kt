package com.telmetro.app.data

import com.telmetro.app.data.api.PersonResponse
import com.telmetro.app.data.api.TelmeTroApi

/**
 * If TelmeTroApi declares this same signature, Kotlin calls that member, not this extension.
 */
suspend fun TelmeTroApi.person(id: Long): PersonResponse =
    person(id)
