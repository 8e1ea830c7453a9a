package com.telmetro.app

import com.telmetro.app.data.SessionStore
import com.telmetro.backend.Backend

/** Starts the backend stand-in in-process on a free loopback port and points [session] at it; stop it after the test. */
object TestBackend {
    suspend fun start(session: SessionStore): Backend = Backend().start(0).also { session.saveApiUrl(it.apiUrl) }
}
