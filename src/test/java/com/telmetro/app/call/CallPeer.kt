package com.telmetro.app.call

import android.app.Application
import android.os.Looper
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.RegisterForm
import com.telmetro.app.data.SessionStore
import com.telmetro.app.data.api.AddHostRequest
import com.telmetro.app.data.api.ApiClient
import com.telmetro.backend.Backend
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * One side of a call played by a test: an account signed in with its own session, repository and
 * CallManager, against the backend stand-in. Sessions share the app's stored preferences, so make
 * peers before the app's own account signs in.
 */
class CallPeer(val id: Long, val repository: AppRepository, val calls: CallManager) {
    companion object {
        private fun repository(app: Application, backend: Backend) = runBlocking {
            val session = SessionStore(app).apply { saveApiUrl(backend.apiUrl) }
            AppRepository(ApiClient(session), session)
        }

        /** [name] registered, with [coins] credited. */
        fun user(app: Application, backend: Backend, name: String, coins: Long = 0): CallPeer {
            val repository = repository(app, backend)
            val registered = runBlocking {
                repository.register(RegisterForm(name, "", "${name.lowercase()}@example.com", "secret123", "1995-04-02", "female", "Bangladesh", "en"))
            }
            val id = (registered as ApiResult.Ok).value.user.id
            backend.credit(id, coins)
            return CallPeer(id, repository, CallManager(app, repository))
        }

        /** The host Rina, added by the seed's agent, signed in and online, polling for incoming calls. */
        fun host(app: Application, backend: Backend): CallPeer {
            val agent = repository(app, backend)
            val repository = repository(app, backend)
            val id = runBlocking {
                agent.agentLogin("agent@example.com", "agentpass1")
                val added = agent.addAgentHost(AddHostRequest("Rina", null, "01700000001", "secret123", "female", "1996-01-01", "Bangladesh"))
                check(repository.login("01700000001", "secret123") is ApiResult.Ok)
                repository.heartbeat("online")
                (added as ApiResult.Ok).value.host.id
            }
            return CallPeer(id, repository, CallManager(app, repository)).apply {
                calls.onForeground(true)
            }
        }
    }
}

/** Runs the main looper (and its delays) until [done], giving the network threads time between steps. */
fun runUntil(done: () -> Boolean) {
    repeat(3000) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }
    throw AssertionError("timed out")
}
