/*
 * Shows the safety and privacy screen from SafetyViewModel's state: a links section, any status
 * message, and the blocked people, each with an Unblock button. Each time the screen enters
 * composition it asks the view model to refresh, and when it leaves it clears the message. One
 * remembered flag controls the change-password dialog. The flag is handed to SafetyLinksItem, and
 * the dialog resets it to close itself. The dialog sends its three fields to vm.changePassword,
 * whose callback gets null on success or an error text to show.
 */
package com.telmetro.app.ui.safety

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.telmetro.app.data.api.BriefPersonDto
import com.telmetro.app.ui.auth.Field
import com.telmetro.app.ui.components.Avatar
import com.telmetro.app.ui.components.GradientTopBar
import com.telmetro.app.ui.theme.Brand as brand
import com.telmetro.app.ui.theme.Danger as danger
import com.telmetro.app.ui.theme.Muted as muted

/**
 * Safety and privacy: the safety pages, change password (for accounts that sign in with one) and
 * the people this account has blocked.
 */
@Composable
fun SafetyScreen(vm: SafetyViewModel, usesPassword: Boolean, onOpenPage: (String) -> Unit, onBack: () -> Unit) {
    // Every emission of the view model's state recomposes the screen.
    val state by vm.state.collectAsState()
    // Held by remember, so the flag survives recomposition but starts false on each new visit.
    val passwordOpen = remember { mutableStateOf(false) }
    // System back does the same as the top bar's back arrow, which gets the same onBack.
    BackHandler(onBack = onBack)
    // Keyed on Unit, so the refresh runs once per entry into composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.refresh() }
    // Without this, a message from an unblock or password change would show again the next time
    // the screen opens.
    DisposableEffect(Unit) { onDispose { vm.clearMessage() } }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        GradientTopBar("Safety & privacy", onBack)
        val blocked = state.blocked
        // weight(1f) gives the list all the height left below the top bar.
        LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item { SafetyLinksItem(usesPassword, onOpenPage, passwordOpen) }
            // The message row exists only while the state holds a message.
            state.message?.let { item { Text(it, color = brand) } }
            item {
                Text("Blocked people", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                // The empty text waits for loading to finish, so it does not flash while the first
                // fetch is still running.
                if (!state.loading && blocked.isEmpty()) Text("You have not blocked anyone.", color = muted)
            }
            val content = PersonItemContent(blocked, vm)
            items(blocked.size, key = ItemKeyAt({ it.id }, blocked), contentType = ItemContentTypeAt(NullContentType, blocked)) {
                content(this, it)
            }
        }
    }
    // The dialog is composed only while the flag is true, so closing it drops its remembered
    // fields and the next opening starts blank.
    if (passwordOpen.value) ChangePasswordDialog(vm, passwordOpen)
}

/** One entry of the links card. */
@Composable
internal fun LinkRow(icon: ImageVector, label: String, onClick: () -> Unit) {
    // clickable comes before padding, so the padded area is part of the touch target.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both icons are decorative; the label text carries the meaning.
        Icon(icon, contentDescription = null, tint = brand)
        Text(label, Modifier.weight(1f).padding(start = 12.dp))
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = muted)
    }
}

/** A blocked person's card body, with Unblock. */
@Composable
internal fun PersonCardContent(p: BriefPersonDto, viewModel: SafetyViewModel) {
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Avatar(p.name, 44.dp, url = p.photoUrl)
        Text(p.name, Modifier.weight(1f).padding(start = 12.dp), fontWeight = FontWeight.SemiBold)
        // The whole person is handed over, and the updated list comes back through the screen's
        // state.
        TextButton(onClick = { viewModel.unblock(p) }) { Text("Unblock") }
    }
}

@Composable
private fun ChangePasswordDialog(vm: SafetyViewModel, open: MutableState<Boolean>) {
    var current by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirmation by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // While working is true the Change button is disabled, so a double tap cannot send two
    // requests.
    var working by remember { mutableStateOf(false) }
    // A tap outside or back closes the dialog without calling the view model, even while a change
    // is pending.
    AlertDialog(
        onDismissRequest = { open.value = false },
        title = { Text("Change password") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Field(current, { current = it }, "Current password", KeyboardType.Password, secret = true)
                Field(password, { password = it }, "New password", KeyboardType.Password, secret = true)
                Field(confirmation, { confirmation = it }, "Confirm new password", KeyboardType.Password, secret = true)
                error?.let { Text(it, color = danger, style = MaterialTheme.typography.bodySmall) }
            }
        },
        confirmButton = {
            TextButton(enabled = !working, onClick = {
                working = true
                error = null
                vm.changePassword(current, password, confirmation) { failure ->
                    working = false
                    // On success the dialog closes; on failure the text is shown and the typed
                    // fields stay for a retry.
                    if (failure == null) open.value = false else error = failure
                }
            }) { Text("Change") }
        },
        dismissButton = { TextButton(onClick = { open.value = false }) { Text("Cancel") } },
    )
}
