/*
 * Tests the reels feed and reel posting in the full app under Robolectric. Helpers write small
 * temporary files, register a clip's length with ShadowMediaMetadataRetriever and answer the
 * activity the app started for a result, acting as gallery or camera. ReelsFeedTest has Bo upload
 * 21 reels and an ad before the app's own account registers, then checks paging, sponsored
 * impressions and clicks, likes and comments against the backend's records. PostReelTest posts
 * from the gallery with edits, with another reel's sound and as a duet, each ending on "Reel
 * uploaded." and a check of the newest reel the backend holds.
 */
package com.telmetro.app.ui.reels

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.telmetro.app.AppRule
import com.telmetro.app.data.ApiResult
import com.telmetro.app.ui.main.Person
import com.telmetro.app.ui.main.me
import com.telmetro.app.ui.main.person
import com.telmetro.app.ui.main.photo
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

private val app: Application get() = ApplicationProvider.getApplicationContext()

/**
 * The bytes are not a real video; the length that tests depend on comes from clipOf's metadata.
 */
private fun clip(): File = File.createTempFile("clip", ".mp4").apply { writeBytes(ByteArray(128) { it.toByte() }) }

/** A video file whose length the media retriever reports as [ms]. */
private fun clipOf(ms: Long): Uri = Uri.fromFile(clip()).also {
    // The duration is stored as milliseconds text under this Uri's data source, so a retriever
    // opened on it reports that value; 3_601_000 reads as 3601 seconds.
    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, it), MediaMetadataRetriever.METADATA_KEY_DURATION, "$ms")
}

/**
 * Waits for a known caption so the feed has loaded before the test acts.
 */
private fun AppRule.openReels(first: String) {
    compose.onNodeWithText("Reels").performClick()
    waitForText(first)
}

/** Answers the activity the app started for a result with [data]. */
private fun AppRule.answer(data: Intent?) {
    val activity = shadowOf(compose.activity)
    // Takes the intent the app last started for a result, then hands RESULT_OK and data back to
    // the activity as if the picker had answered.
    val request = activity.nextStartedActivityForResult
    activity.receiveResult(request.intent, Activity.RESULT_OK, data)
}

/** Bo's 21 reels (the feed's first page holds 20) and his running ad. */
@RunWith(RobolectricTestRunner::class)
class ReelsFeedTest {
    private lateinit var bo: Person
    private var ad = 0L

    @get:Rule val rule = AppRule {
        // Bo's reels and ad are made before me("Ana"), which registers last so that the app starts
        // signed in as Ana.
        bo = person("Bo")
        // Captions run from "Reel 1" to "Reel 21", so the newest, "Reel 21", is the one the feed
        // opens on.
        repeat(21) { bo.repository.uploadReel(clip(), "video/mp4", 5, "Reel ${it + 1}") }
        backend.credit(bo.id, 1_000)
        val fields = mapOf("headline" to "Fresh bread", "target_url" to "https://bakery.example/", "days" to "1")
        ad = (bo.repository.createAd(fields, photo(), "image/jpeg") as ApiResult.Ok).value.ad.id
        me("Ana")
    }

    @Test
    fun feedPagesWithSponsoredImpressionAndClick() = with(rule) {
        openReels("Reel 21")
        val pager = compose.onNode(hasScrollToIndexAction())
        // Index 4 is where the sponsored item is expected to show.
        pager.performScrollToIndex(4)
        waitForText("Fresh bread")
        compose.waitUntil(30_000) { backend.ads.getValue(ad).impressions > 0 }
        // Exactly one impression, even though the ad stays on screen while the test waits.
        assertEquals(1L, backend.ads.getValue(ad).impressions)
        // The tap should record one click on the backend and start an activity for the ad's target
        // URL.
        compose.onNodeWithText("Learn more").performSemanticsAction(SemanticsActions.OnClick) // below the fold of the small test screen
        compose.waitUntil(30_000) { backend.ads.getValue(ad).clicks == 1L }
        assertEquals("https://bakery.example/", shadowOf(app).nextStartedActivity.dataString)
        pager.performScrollToIndex(23) // the first page's last reel; the next page loads
        waitForText("Reel 2")
        // Index 25 does not exist until the next page arrives, so a failed scroll is swallowed and
        // retried; "Reel 1", the oldest, is on that page.
        compose.waitUntil(30_000) { runCatching { pager.performScrollToIndex(25) }.isSuccess } // once the page's reels are in
        waitForText("Reel 1")
    }

    @Test
    fun likeAndComment() = with(rule) {
        openReels("Reel 21")
        // The last value in the map is taken as the newest reel, the one shown first.
        val reel = backend.reels.values.last()
        compose.onNodeWithContentDescription("Like").performClick()
        // The like is confirmed on the backend, after which the button's description flips to
        // "Unlike".
        compose.waitUntil(30_000) { reel.likes.size == 1 }
        compose.onNodeWithContentDescription("Unlike").assertExists()
        compose.onNodeWithContentDescription("Comments").performClick()
        waitForText("No comments yet.")
        compose.onNodeWithText("Add a comment").performTextInput("Nice one")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.waitUntil(30_000) { reel.comments.isNotEmpty() }
        // single() also requires that exactly one comment was stored.
        assertEquals("Nice one", reel.comments.single().body)
    }
}

/** Ana posts reels: from the gallery with edits, with Bo's sound, and as a duet with his reel. */
@RunWith(RobolectricTestRunner::class)
class PostReelTest {
    private var boReel = 0L

    @get:Rule val rule = AppRule {
        val bo = person("Bo")
        boReel = (bo.repository.uploadReel(clip(), "video/mp4", 5, "Bo dances") as ApiResult.Ok).value.reel.id
        // With CAMERA already granted, the record and duet paths go on without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // FileProvider keeps the first test's cache folder; each test has its own.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        me("Ana")
    }

    @Test
    fun uploadWithCaptionAndEdits() = with(rule) {
        openReels("Bo dances")
        compose.onNodeWithContentDescription("Post a reel").performClick()
        // 3_601_000 ms is 3601 seconds, one over the 3600 the message gives; the next pick, 12_000
        // ms, is stored as 12 seconds.
        answer(Intent().setData(clipOf(3_601_000)))
        waitForText("Reels can be at most 3600 seconds.")
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithContentDescription("Post a reel").performClick()
        answer(Intent().setData(clipOf(12_000)))
        compose.onNodeWithText("Caption").performTextInput("My first reel")
        // Choosing "2x" is what puts "speed" to "2" into the stored edits.
        compose.onNodeWithText("2x").performScrollTo().performSemanticsAction(SemanticsActions.OnClick) // in a sideways row
        compose.onNodeWithText("Text on video").performScrollTo().performTextInput("Hello")
        compose.onNodeWithText("Post reel").performScrollTo().performClick()
        waitForText("Reel uploaded.")
        val reel = backend.reels.values.last()
        // The edits map holds every editor setting, defaults included (colour, size, position,
        // cover time), next to the speed and text set here, so changing any editor default breaks
        // this check.
        assertEquals(listOf("My first reel", 12, mapOf("speed" to "2", "text" to "Hello", "text_color" to "FFFFFF", "text_size" to "42", "text_x" to "0.5", "text_y" to "0.85", "cover_at_ms" to "0")),
            listOf(reel.caption, reel.durationSeconds, reel.edits))
    }

    @Test
    fun recordWithItsSound() = with(rule) {
        openReels("Bo dances")
        // Fetching the sound writes Bo's reel into sound_<id>.src in cacheDir; an audio track is
        // registered for that path and the test waits until the file has bytes.
        compose.onNodeWithContentDescription("Use sound").performClick()
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(File(app.cacheDir, "sound_$boReel.src").path), MediaFormat.createAudioFormat("audio/mp4a-latm", 44_100, 1), ByteArray(64))
        compose.waitUntil(30_000) { File(app.cacheDir, "sound_$boReel.src").length() > 0 }
        compose.onNodeWithText("Record").performClick()
        val capture = shadowOf(compose.activity).nextStartedActivityForResult.intent
        // The capture intent's EXTRA_OUTPUT names the cacheDir file the app reads the recording
        // from; the test writes bytes there and registers a video track, as a camera would have
        // left.
        val raw = File(app.cacheDir, (capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java))!!.lastPathSegment!!)
        raw.writeBytes(ByteArray(128))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(raw.path), MediaFormat.createVideoFormat("video/avc", 320, 240), ByteArray(128))
        // Data is null because the recording is read from the output file.
        shadowOf(compose.activity).receiveResult(capture, Activity.RESULT_OK, null)
        waitForText("Reel uploaded.")
        // The newest reel keeps the id of the reel whose sound it used.
        assertEquals(boReel, backend.reels.values.last().soundReelId)
    }

    @Test
    fun duetAReel() = with(rule) {
        openReels("Bo dances")
        compose.onNodeWithContentDescription("Duet").performClick()
        compose.onNodeWithText("Record your side").performClick()
        val capture = shadowOf(compose.activity).nextStartedActivityForResult.intent
        // For a duet only the output file's bytes are written; no track is registered.
        File(app.cacheDir, (capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java))!!.lastPathSegment!!).writeBytes(ByteArray(128))
        shadowOf(compose.activity).receiveResult(capture, Activity.RESULT_OK, null)
        waitForText("Reel uploaded.")
        // The newest reel points back to the reel it duets with.
        assertEquals(boReel, backend.reels.values.last().duetOfId)
    }
}
