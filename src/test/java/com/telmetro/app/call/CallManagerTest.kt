package com.telmetro.app.call

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.telmetro.app.TestBackend
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.RegisterForm
import com.telmetro.app.data.SessionStore
import com.telmetro.app.data.api.AddHostRequest
import com.telmetro.app.data.api.ApiClient
import com.telmetro.backend.Backend
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Two signed-in accounts, each with its own CallManager, call through the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CallManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var backend: Backend

    @After
    fun tearDown() = backend.stop()

    private fun repository(session: SessionStore) = AppRepository(ApiClient(session), session)

    /** Runs the main looper (and its delays) until [done], giving the network threads time between steps. */
    private fun runUntil(done: () -> Boolean) {
        repeat(3000) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun callToHostRingsConnectsThroughSignalsAndEnds() {
        val callerSession = SessionStore(app)
        val hostSession = SessionStore(app)
        val agentSession = SessionStore(app)
        val caller = repository(callerSession)
        val host = repository(hostSession)
        val hostId = runBlocking {
            backend = TestBackend.start(callerSession)
            hostSession.saveApiUrl(backend.apiUrl)
            agentSession.saveApiUrl(backend.apiUrl)
            val ana = caller.register(RegisterForm("Ana", "", "ana@example.com", "secret123", "1995-04-02", "female", "Bangladesh", "en"))
            backend.credit((ana as ApiResult.Ok).value.user.id, 1_000)
            val agent = repository(agentSession)
            agent.agentLogin("agent@example.com", "agentpass1")
            val added = agent.addAgentHost(AddHostRequest("Rina", null, "01700000001", "secret123", "female", "1996-01-01", "Bangladesh"))
            assertTrue(host.login("01700000001", "secret123") is ApiResult.Ok)
            (added as ApiResult.Ok).value.host.id
        }
        val callerCalls = CallManager(app, caller)
        val hostCalls = CallManager(app, host)
        hostCalls.onForeground(true)

        callerCalls.startCall(hostId, "Rina", "video")
        runUntil { hostCalls.state.value.phase == CallPhase.INCOMING }
        assertEquals("Ana", hostCalls.state.value.otherName)

        hostCalls.accept()
        runUntil { callerCalls.state.value.phase == CallPhase.IN_CALL && hostCalls.state.value.phase == CallPhase.IN_CALL }

        callerCalls.hangUp()
        runUntil { callerCalls.state.value.phase == CallPhase.ENDED && hostCalls.state.value.phase == CallPhase.ENDED }
        assertTrue(callerCalls.state.value.message!!.startsWith("Call ended · "))
    }
}
