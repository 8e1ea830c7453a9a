/*
 * Drives the Channels entry of the Account menu under Robolectric, after the rule signs Ana up and
 * creates one channel. One test only waits for that channel in the list. The other walks the
 * create form, answering each image picker through the shadow activity with a freshly written PNG.
 * It then reads the new channel back from the repository to check that the photo, banner and
 * category were stored.
 */
package com.telmetro.app.ui.channels

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.telmetro.app.AppRule
import com.telmetro.app.account.openAccountEntry
import com.telmetro.app.data.ApiResult
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** My channels from the Account menu: the list, and creating one with a photo and a banner. */
@RunWith(RobolectricTestRunner::class)
class MyChannelsTest {
    @get:Rule val app = AppRule {
        register("Ana")
        // Only the name is given and every other argument is null, so the list starts with one
        // known entry to wait for.
        container.repository.createChannel("Cooking", null, null, null, null, null, null, null)
    }

    private fun openMyChannels() = app.openAccountEntry("Channels")

    /** Answers the image picker the screen just opened with a small picture. */
    private fun pickImage(name: String) {
        val activity = app.compose.activity
        val file = File(activity.cacheDir, "$name.png")
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Must follow the click that launched the picker: this takes that pending request and
        // returns the file URI as its result.
        val asked = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        app.compose.waitForIdle()
    }

    @Test
    fun listsMyChannels() {
        openMyChannels()
        app.waitForText("Cooking")
    }

    @Test
    fun createsAChannelWithPhotoAndBanner(): Unit = with(app.compose) {
        openMyChannels()
        app.waitForText("Cooking")
        onNodeWithContentDescription("Create a channel").performClick()
        // Pressing Create while the name is still empty should only show the validation message.
        onNodeWithText("Create").performClick()
        app.waitForText("Give your channel a name.")
        onNodeWithText("Photo").performClick()
        pickImage("photo")
        onNodeWithText("Banner").performClick()
        pickImage("banner")
        onNodeWithText("Channel name").performTextInput("Travel")
        onNodeWithText("Music").performScrollTo().performClick()
        onNodeWithText("Create").performClick()
        app.waitForText("Travel")
        // The cast to ApiResult.Ok throws if the listing failed, and first throws if no channel is
        // named Travel, so either failure ends the test.
        val travel = runBlocking { (app.container.repository.myChannels() as ApiResult.Ok).value.channels.first { it.name == "Travel" } }
        assertNotNull(travel.photoUrl)
        assertNotNull(travel.bannerUrl)
        org.junit.Assert.assertEquals("Music", travel.category)
    }
}
