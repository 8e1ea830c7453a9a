/*
 * Shows an update dialog when the repository reports a release newer than the installed build. A
 * launched effect fetches the release into remembered state. The composable then emits nothing
 * unless that release's versionCode is ahead of BuildConfig.VERSION_CODE, and it uses
 * minVersionCode to decide whether the prompt can be put off. The Download button picks a link
 * from the release's downloads map and opens it with an ACTION_VIEW intent. The postponed state is
 * kept in saveable state so a skipped optional prompt stays hidden.
 */
package com.telmetro.app.ui.update

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.telmetro.app.BuildConfig
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.api.AppUpdateDto
import com.telmetro.app.ui.theme.Brand as brand
import com.telmetro.app.ui.theme.Muted as muted

/**
 * In-app updater. On launch, asks the backend for the current release. If the release versionCode
 * is ahead of this install, an "Update available" dialog appears with the notes and a Download button,
 * which opens the APK download link in the browser. "minVersionCode" above this install makes the
 * update required with no "Later" button.
 *
 * The dialog offers no dismissal when the update is required.
 */
@Composable
fun AppUpdatePrompt(repository: AppRepository) {
    val context = LocalContext.current
    // Held with plain remember, so it is lost on recreation, and the effect below fetches the
    // release again.
    var release by remember { mutableStateOf<AppUpdateDto?>(null) }
    // Saveable, so an optional prompt the user skipped does not come back after a configuration
    // change, even though the release is fetched again.
    var dismissed by rememberSaveable { mutableStateOf(false) }

    // The Unit key runs the fetch once per entry into composition. Any result other than Ok leaves
    // release null, so a failed fetch shows nothing and reports nothing.
    LaunchedEffect(Unit) {
        val result = repository.appUpdate()
        if (result is ApiResult.Ok) {
            release = result.value
        }
    }

    // Before the fetch completes, or after it fails, this returns and no dialog is emitted.
    val current = release ?: return
    // 100 is the version code of this install.
    if (current.versionCode <= BuildConfig.VERSION_CODE) return

    // For example, with an installed code of 5, a minVersionCode of 6 makes the update required,
    // while a minVersionCode of 5 leaves it optional.
    val required = BuildConfig.VERSION_CODE < current.minVersionCode
    // A required release ignores dismissed, so it still appears even if an earlier optional prompt
    // was put off.
    if (dismissed && !required) return

    // Dismissal is blocked in three places when required: this callback, the missing Later button
    // and the DialogProperties flags.
    AlertDialog(
        onDismissRequest = { if (!required) dismissed = true },
        icon = { Icon(Icons.Filled.Info, contentDescription = null) },
        title = { Text(if (required) "Update required" else "Update available", fontWeight = FontWeight.Bold) },
        text = {
            Column {
                Text(
                    buildString {
                        append("A new version of Hello Toitong")
                        // A blank versionName leaves out the parentheses entirely.
                        if (current.versionName.isNotBlank()) append(" (${current.versionName})")
                        append(if (required) " is needed to keep using the app." else " is ready.")
                    }
                )
                if (current.notes.isNotBlank()) {
                    Text(current.notes, color = muted, style = MaterialTheme.typography.bodySmall)
                }
                Text(
                    "After the download, open the file and tap Install. Your account and balance stay the same.",
                    color = muted,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    // Pick the first APK listed for an ABI this device supports, else the universal one.
                    val link = Build.SUPPORTED_ABIS.firstNotNullOfOrNull { abi -> current.downloads[abi] }
                        ?: current.downloads["universal"]
                    if (link == null) {
                        // This runs when no supported ABI key and no "universal" key exist, e.g. a
                        // device with arm64-v8a and armeabi-v7a when downloads holds only x86_64.
                        Toast.makeText(context, "The download link is not ready yet. Please try again later.", Toast.LENGTH_LONG).show()
                    } else {
                        // After this, an optional dialog closes whether or not the launch worked,
                        // while a required one stays open so the user can retry.
                        try {
                            // FLAG_ACTIVITY_NEW_TASK allows the start even when the context is not
                            // an Activity.
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        } catch (e: Throwable) {
                            // Catching Throwable also covers ActivityNotFoundException when no app
                            // handles the link.
                            Toast.makeText(context, "No browser was found to download the update.", Toast.LENGTH_LONG).show()
                        }
                    }
                    if (!required) dismissed = true
                },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = brand)
            ) {
                Text("Download")
            }
        },
        dismissButton = if (required) null else {
            {
                TextButton(onClick = { dismissed = true }) { Text("Later") }
            }
        },
        properties = DialogProperties(dismissOnBackPress = !required, dismissOnClickOutside = !required)
    )
}
