package com.telmetro.app.ui.live

import android.os.Looper
import com.telmetro.app.AppRule
import com.telmetro.app.call.runUntil
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.ui.main.letAnswersLand
import com.telmetro.app.ui.main.person
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** LiveViewModel's rules against the stand-in: posting an ended stream, and a stream the server ended. */
@RunWith(RobolectricTestRunner::class)
class LiveRulesTest {
    private lateinit var bo: AppRepository
    @get:Rule val app = AppRule {
        bo = person("Bo").repository
        register("Ana")
    }

    private fun bosStream() = runBlocking { (bo.startLive("Bo at home", null) as ApiResult.Ok).value.stream.id }

    @Test
    fun postingWaitsForTheRecordingThenPosts() {
        val vm = LiveViewModel(app.container.repository)
        vm.startBroadcast("Late night", null)
        runUntil { vm.state.value.stream != null }
        // Still live, so the recording is not ready: the post is tried again, not failed.
        vm.postLive("Replay")
        letAnswersLand()
        assertEquals(PostLiveState.POSTING, vm.state.value.postState)
        runBlocking { app.container.repository.endLive(vm.state.value.stream!!.id) }
        runUntil { vm.state.value.postState == PostLiveState.DONE }
    }

    @Test
    fun postingAnotherPersonsStreamFailsWithTheServersMessage() {
        val vm = LiveViewModel(app.container.repository)
        vm.watch(bosStream())
        runUntil { vm.state.value.stream != null }
        vm.postLive("Mine now")
        runUntil { vm.state.value.postState == PostLiveState.ERROR }
        assertEquals("Only the streamer can post this live stream.", vm.state.value.postError)
    }

    @Test
    fun aCommentSentBeforeOthersArePolledLeavesThemToTheNextPoll() {
        val id = bosStream()
        val vm = LiveViewModel(app.container.repository)
        vm.watch(id)
        runUntil { vm.state.value.whepUrl != null }
        runBlocking { bo.commentOnLive(id, "Welcome") }
        vm.onWatching()
        runUntil { vm.state.value.comments.any { it.body == "Welcome" } }
        // Bo's next comment is made before Ana's, which shows as soon as it is sent, ahead of the next poll.
        runBlocking { bo.commentOnLive(id, "Second") }
        vm.sendComment("Mine")
        repeat(3000) { if (vm.state.value.comments.none { it.body == "Mine" }) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) } }
        assertEquals(listOf("Welcome", "Mine"), vm.state.value.comments.map { it.body })
        runUntil { vm.state.value.comments.any { it.body == "Second" } }
    }

    @Test
    fun aStreamTheServerEndedEndsTheViewer() {
        val id = bosStream()
        val vm = LiveViewModel(app.container.repository)
        vm.watch(id)
        runUntil { vm.state.value.whepUrl != null }
        runBlocking { bo.endLive(id) }
        // A comment on an ended stream is refused (410), which ends it here too.
        vm.sendComment("Still there?")
        runUntil { vm.state.value.phase == LivePhase.ENDED }
        // Joining it again shows it ended, with nothing to play.
        vm.watch(id)
        runUntil { vm.state.value.phase == LivePhase.ENDED }
    }
}
