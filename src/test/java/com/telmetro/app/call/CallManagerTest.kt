package com.telmetro.app.call

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.telmetro.app.TestBackend
import com.telmetro.backend.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Two signed-in accounts, each with its own CallManager, call through the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CallManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var backend: Backend
    private lateinit var callerCalls: CallManager
    private lateinit var hostCalls: CallManager
    private var hostId = 0L

    @After
    fun tearDown() = backend.stop()

    /** Ana, credited with [coins], and the host Rina, each with a CallManager. */
    private fun accounts(coins: Long) {
        backend = TestBackend.fresh()
        val host = CallPeer.host(app, backend)
        hostId = host.id
        hostCalls = host.calls
        // The host is made first and Ana second, each with her own session and CallManager.
        callerCalls = CallPeer.user(app, backend, "Ana", coins).calls
    }

    private fun ring() {
        callerCalls.startCall(hostId, "Rina", "video")
        runUntil { hostCalls.state.value.phase == CallPhase.INCOMING }
    }

    private fun connect() {
        ring()
        hostCalls.accept()
        runUntil { callerCalls.state.value.phase == CallPhase.IN_CALL && hostCalls.state.value.phase == CallPhase.IN_CALL }
    }

    @Test
    fun callToHostRingsConnectsThroughSignalsAndEnds() {
        accounts(1_000)
        ring()
        // The host's incoming state names the caller as she registered.
        assertEquals("Ana", hostCalls.state.value.otherName)
        hostCalls.accept()
        runUntil { callerCalls.state.value.phase == CallPhase.IN_CALL && hostCalls.state.value.phase == CallPhase.IN_CALL }

        callerCalls.hangUp()
        runUntil { callerCalls.state.value.phase == CallPhase.ENDED && hostCalls.state.value.phase == CallPhase.ENDED }
        // Only the "Call ended · " prefix is checked, not the duration after it.
        assertTrue(callerCalls.state.value.message!!.startsWith("Call ended · "))
    }

    @Test
    fun billingEndsTheCallWhenTheBalanceRunsOut() {
        // The host's video rate charges 10 coins every 15 s; 25 coins pay for two intervals, not three.
        accounts(25)
        connect()
        // Forty seconds passes the third interval's start at 30 s, when 5 coins remain against the
        // 10 it costs.
        backend.advanceClock(40)
        // Only the caller's side is awaited here, since the balance check ends the call from her
        // side.
        runUntil { callerCalls.state.value.phase == CallPhase.ENDED }
        assertEquals("Call ended: insufficient balance.", callerCalls.state.value.message)
    }

    @Test
    fun giftsDebitCoinsAndAreRefusedWithoutThem() {
        accounts(1_000)
        connect()
        callerCalls.loadGifts()
        runUntil { callerCalls.state.value.gifts.isNotEmpty() }
        val before = callerCalls.state.value.balance
        callerCalls.sendGift(callerCalls.state.value.gifts.first { it.name == "Teddy" })
        // The balance is a formatted string, so the wait is for any change from before.
        runUntil { callerCalls.state.value.balance != before }
        // 1,000 coins less the first interval's 10 and the Teddy's 200.
        assertEquals("$7.90", callerCalls.state.value.balance)
        // The host's banner appears once the gift reaches her.
        runUntil { hostCalls.state.value.giftBanner != null }
        assertTrue(hostCalls.state.value.giftBanner!!.text.startsWith("Ana sent you a Teddy · you earned "))

        callerCalls.sendGift(callerCalls.state.value.gifts.first { it.name == "Crown" })
        // 790 coins are left, and Crown is refused. The wait ends when the banner has no icon and
        // sending has finished, which is how this refusal banner shows.
        runUntil { callerCalls.state.value.giftBanner?.icon == null && !callerCalls.state.value.sendingGift }
        assertEquals("Your balance is too low. Add coins to continue.", callerCalls.state.value.giftBanner!!.text)
        // The refused gift left the balance unchanged.
        assertEquals("$7.90", callerCalls.state.value.balance)
    }

    @Test
    fun declinedAndUnansweredCallsEndWithTheirMessages() {
        accounts(1_000)
        ring()
        hostCalls.decline()
        runUntil { callerCalls.state.value.phase == CallPhase.ENDED && hostCalls.state.value.phase == CallPhase.ENDED }
        assertEquals("Rina declined the call", callerCalls.state.value.message)
        assertEquals("Call declined", hostCalls.state.value.message)

        // Both sides go from ENDED back to IDLE, and the second ring starts only after that.
        runUntil { callerCalls.state.value.phase == CallPhase.IDLE && hostCalls.state.value.phase == CallPhase.IDLE }
        ring()
        backend.advanceClock(61)
        runUntil { callerCalls.state.value.phase == CallPhase.ENDED && hostCalls.state.value.phase == CallPhase.ENDED }
        assertEquals("No answer", callerCalls.state.value.message)
        assertEquals("Missed call", hostCalls.state.value.message)
    }
}
