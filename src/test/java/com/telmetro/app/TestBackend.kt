package com.telmetro.app

import com.telmetro.app.data.SessionStore
import com.telmetro.backend.Backend

/** Starts the backend stand-in in-process on a free loopback port and points [session] at it; stop it after the test. */
object TestBackend {
    // An earlier test's app goes on following the session store, which the JVM shares, against its own
    // stopped server: no port is handed out twice, so that app can't reach a later test's server, be
    // refused its old token and sign the later app out.
    private val ports = mutableSetOf<Int>()

    /** A stand-in on a loopback port that no earlier one in this JVM had. */
    fun fresh(): Backend = Backend().start(0).let { backend -> if (ports.add(backend.port)) backend else fresh().also { backend.stop() } }

    suspend fun start(session: SessionStore): Backend = fresh().also { session.saveApiUrl(it.apiUrl) }
}
