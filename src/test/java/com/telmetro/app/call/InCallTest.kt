/*
 * Drives a connected video call from Ana's screen while the test plays Rina through her
 * CallManager. CallApp sets up coins, cameras and permissions. connect rings and accepts until
 * both sides are IN_CALL. Each test then taps controls and checks the screen text, Rina's call
 * state or Ana's CallManager state. runUntil and waitFor run the main looper, so network replies
 * and timed steps come through between checks.
 */
package com.telmetro.app.call

import android.media.AudioManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Ana in a video call with the host Rina: chat, gifts, the device controls, the video effects, hanging up. */
@RunWith(RobolectricTestRunner::class)
class InCallTest {
    /**
     * CallApp wraps the AppRule, and apply hands each test to it.
     */
    @get:Rule val call = CallApp()

    /**
     * Scrolls first, so controls lower on the call screen can be tapped.
     */
    private fun tap(text: String) = call.compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * The local preview counts as shown while a node described as Your video is in the tree.
     */
    private fun localVideoShows() = call.compose.onAllNodesWithContentDescription("Your video").fetchSemanticsNodes().isNotEmpty()

    @Test
    fun textGoesBothWays() {
        call.connect()
        tap("Chat")
        call.compose.onNode(hasSetTextAction()).performScrollTo().performTextInput("Hi Rina")
        call.compose.onNodeWithContentDescription("Send").performClick()
        // mine is false on Rina's side, so the text counts only when it arrived from Ana.
        runUntil { call.host.calls.state.value.messages.any { it.text == "Hi Rina" && !it.mine } }
        // The empty lambda fills sendText's callback, which the test doesn't use.
        call.host.calls.sendText("Hello Ana") {}
        call.waitFor("Hello Ana")
    }

    @Test
    fun aGiftDebitsCoinsAndWithoutEnoughTheServerSays() {
        call.connect()
        tap("Gifts")
        // 1,000 coins less the first 15 s of the call.
        call.waitFor("Balance: $9.90")
        tap("Rose")
        call.waitFor("You sent a Rose", substring = true)
        // $9.90 less a Rose leaves $9.80, so the Rose costs 10 coins at 100 coins to the dollar,
        // as with $7.90 for 790 coins.
        call.waitFor("Balance: $9.80")
        // The wait passes only when Rina's banner text starts with "Ana sent you a Rose".
        runUntil { call.host.calls.state.value.giftBanner?.text?.startsWith("Ana sent you a Rose") == true }
        tap("Crown")
        // The refusal is matched as part of a node's text.
        call.waitFor("Your balance is too low. Add coins to continue.", substring = true)
    }

    @Test
    fun muteCameraSwitchAndSpeaker() {
        call.connect()
        runUntil(::localVideoShows)
        tap("Mute")
        call.waitFor("Unmute")
        tap("Camera off")
        call.waitFor("Camera on")
        // By the time Camera on shows, the preview node is gone.
        assertFalse(localVideoShows())
        tap("Camera on")
        runUntil(::localVideoShows)
        // Switch only has to be tappable here; the test checks nothing about which camera follows.
        tap("Switch")
        // A video call starts on the speaker.
        tap("Speaker on")
        call.waitFor("Speaker")
        // Tapping Speaker on turns it off and the label becomes Speaker. The AudioManager confirms
        // that speakerphone is off.
        assertFalse(call.compose.activity.getSystemService(AudioManager::class.java)!!.isSpeakerphoneOn)
    }

    @Test
    fun filterBeautyAndMakeup() {
        call.connect()
        tap("Effects")
        tap("Vintage")
        call.compose.onNodeWithText("Vintage").assertIsSelected()
        tap("Beauty")
        tap("Beauty effects")
        call.compose.onNodeWithContentDescription("Smooth skin").performScrollTo()
            .performSemanticsAction(SemanticsActions.SetProgress) { it(80f) }
        tap("Warm")
        tap("Makeup")
        tap("Berry")
        tap("Blush")
        call.compose.onNodeWithText("Blush").assertIsOn()
        // The choices are read back from the call state, not only from the screen.
        assertEquals(VideoFilter.VINTAGE, call.calls.state.value.filter)
        assertEquals(BeautySettings(enabled = true, skinSmooth = 80, skinTone = SkinTone.WARM), call.calls.state.value.beauty)
        assertEquals(Makeup(Lipstick.BERRY, blush = true), call.calls.state.value.makeup)
    }

    @Test
    fun hangUpShowsTheEndMessage() {
        call.connect()
        tap("Hang up")
        // Matching the prefix with 0:0 accepts a short call's duration without fixing its last
        // digit.
        call.waitFor("Call ended · 0:0", substring = true)
        runUntil { call.host.calls.state.value.phase == CallPhase.ENDED }
    }

    @Test
    fun theEndedCallShowsInTheCallHistory() {
        call.connect()
        // Rina hangs up, so Ana's side ends from the signal it receives.
        call.host.calls.hangUp()
        call.waitFor("Call ended · 0:0", substring = true)
        // Waits until Ana's manager is idle again before going to the account tab.
        runUntil { call.calls.state.value.phase == CallPhase.IDLE }
        call.compose.onNodeWithText("Account").performClick()
        call.waitFor("Call history")
        call.compose.onNodeWithText("Call history").performScrollTo().performClick()
        call.waitFor("Rina")
        call.waitFor("Completed")
        call.waitFor("\u2212$0.10")
    }
}
