package com.telmetro.app.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.telmetro.app.AppRule
import com.telmetro.app.data.ApiResult
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.robolectric.Shadows.shadowOf

/** Opens [entry] of the account tab. */
fun AppRule.openAccountEntry(entry: String) {
    compose.onNodeWithText("Account").performClick()
    waitForText(entry)
    compose.onNodeWithText(entry).performScrollTo().performClick()
}

/** Answers the image chooser the app just opened with a small JPEG, as a person picking a photo. */
fun AppRule.pickImage() {
    val shadow = shadowOf(compose.activity)
    val request = shadow.nextStartedActivityForResult
    shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jpeg())))
    compose.waitForIdle()
}

fun jpeg(): File = File.createTempFile("photo", ".jpg").apply {
    deleteOnExit()
    ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", this)
}

fun <T> ApiResult<T>.ok(): T = (this as ApiResult.Ok).value
