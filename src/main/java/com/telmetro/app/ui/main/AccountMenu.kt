/*
 * Builds the account screen as a scrolling column: a header with the user's avatar, name, ID and
 * balance, a run of menu entries that each hand a tap to a caller's callback, the user's own
 * channels listed under "Channels", and then log out, delete account and emergency exit. The
 * screen holds one piece of state of its own, the deleting flag, which shows DeleteAccountDialog.
 * The dialog takes the password or confirmation text, calls onDeleteAccount with it and waits for
 * the answer through the callback it passes along. A null answer closes the dialog; a message is
 * shown as an error and the user can try again. AvailableForCallsRow is a separate toggle row
 * built the same way as the menu's list items.
 */
package com.telmetro.app.ui.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Policy
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.telmetro.app.data.api.ChannelDto
import com.telmetro.app.data.api.UserDto
import com.telmetro.app.ui.components.Avatar
import com.telmetro.app.ui.theme.Danger as danger
import com.telmetro.app.ui.theme.Muted as muted

/**
 * The account side: the signed-in user, the entries leading to their screens, the user's own
 * channels, the web pages, log out, delete account and emergency exit.
 */
@Composable
fun AccountMenu(
    user: UserDto,
    onEditProfile: () -> Unit,
    onNotifications: () -> Unit,
    onWallet: () -> Unit,
    onTransactions: () -> Unit,
    onEarnings: () -> Unit,
    onCallHistory: () -> Unit,
    onMembership: () -> Unit,
    onFriends: () -> Unit,
    onSafety: () -> Unit,
    onKyc: () -> Unit,
    channels: List<ChannelDto>,
    onChannels: () -> Unit,
    onAdvertise: () -> Unit,
    onExit: () -> Unit,
    onOpenChannel: (Long) -> Unit,
    onNavigate: (String) -> Unit,
    onDeleteAccount: (String?, String?, (String?) -> Unit) -> Unit,
    onLogout: () -> Unit,
    onGoLive: () -> Unit = {},
) {
    // Set only by the Delete account entry and cleared only by the dialog's onClose, so the dialog
    // stays up until it is cancelled, dismissed or the delete succeeds.
    var deleting by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(vertical = 16.dp)) {
        Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Avatar(user.name, 64.dp, url = user.photoUrl)
            Column(Modifier.padding(start = 12.dp)) {
                Text(user.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                user.accountNumber?.let { Text("ID $it", color = muted) }
                // The plan suffix appears for any plan other than "free", with the first letter
                // capitalized: a plan of "gold" gives "Balance 120 · Gold", and "free" gives just
                // "Balance 120".
                Text("Balance ${user.wallet.balance}" + if (user.plan != "free") " · ${user.plan.replaceFirstChar(Char::uppercase)}" else "", color = muted)
            }
        }
        MenuEntry(Icons.Filled.Edit, "Edit profile", onEditProfile)
        MenuEntry(Icons.Filled.Notifications, "Notifications", onNotifications)
        MenuEntry(Icons.Filled.AccountBalanceWallet, "Wallet", onWallet)
        MenuEntry(Icons.AutoMirrored.Filled.ReceiptLong, "Transactions", onTransactions)
        // The Earnings entry is left out entirely for users who are not hosts, so every entry
        // below it moves up one row.
        if (user.isHost) MenuEntry(Icons.Filled.Payments, "Earnings", onEarnings)
        MenuEntry(Icons.Filled.History, "Call history", onCallHistory)
        MenuEntry(Icons.Filled.Star, "Membership", onMembership)
        MenuEntry(Icons.Filled.Groups, "Friends", onFriends)
        MenuEntry(Icons.Filled.Tv, "Channels", onChannels)
        // The channel rows are indented by padding placed after clickable, so the ripple and tap
        // area still cover the full row width. A tap passes the channel's id, not the whole
        // ChannelDto.
        channels.forEach { c ->
            ListItem(
                headlineContent = { Text(c.name) },
                leadingContent = { Avatar(c.name, 32.dp, url = c.photoUrl) },
                modifier = Modifier.clickable { onOpenChannel(c.id) }.padding(start = 24.dp),
            )
        }
        // onGoLive defaults to an empty lambda, so this entry is always drawn, but a tap does
        // nothing unless the caller supplies a handler.
        MenuEntry(Icons.Filled.Videocam, "Go live", onGoLive)
        MenuEntry(Icons.Filled.Campaign, "Advertise", onAdvertise)
        MenuEntry(Icons.Filled.VerifiedUser, "Verify your identity", onKyc)
        MenuEntry(Icons.Filled.Shield, "Safety & privacy", onSafety)
        // The two web pages go through onNavigate with a fixed route string rather than a callback
        // of their own.
        MenuEntry(Icons.Filled.Policy, "Privacy policy", { onNavigate("privacy-policy") })
        MenuEntry(Icons.Filled.Description, "Terms of service", { onNavigate("terms") })
        HorizontalDivider()
        MenuEntry(Icons.AutoMirrored.Filled.Logout, "Log out", onLogout)
        // Unlike the other entries, this one does not call out directly; it only raises the flag
        // that shows the confirmation dialog.
        MenuEntry(Icons.Filled.DeleteForever, "Delete account", { deleting = true }, danger)
        MenuEntry(Icons.AutoMirrored.Filled.ExitToApp, "Emergency exit", onExit, danger)
    }
    // Leaving the if removes the dialog from composition, so its remembered input and error are
    // dropped and start empty the next time it opens. The dialog asks for a password only when
    // authProvider is exactly "password".
    if (deleting) DeleteAccountDialog(user.authProvider == "password", onDeleteAccount) { deleting = false }
}

/** Whether this phone takes incoming calls; MainActivity keeps the app reachable while it is on. */
@Composable
fun AvailableForCallsRow(available: Boolean, onAvailableChange: (Boolean) -> Unit) {
    // The Switch gets no handler of its own. The whole row is the toggleable target, so a tap
    // anywhere on it calls onAvailableChange with the opposite of available.
    ListItem(
        headlineContent = { Text("Available for calls") },
        supportingContent = { Text(if (available) "People can call you." else "Incoming calls are off.", color = muted) },
        trailingContent = { Switch(checked = available, onCheckedChange = null) },
        modifier = Modifier.toggleable(value = available, onValueChange = onAvailableChange),
    )
}

/**
 * With the default Unspecified tint, the label keeps the normal text color and the icon falls back
 * to muted. A danger tint colors both. The icon carries no content description because the label
 * already names the action.
 */
@Composable
private fun MenuEntry(icon: ImageVector, label: String, onClick: () -> Unit, tint: Color = Color.Unspecified) {
    ListItem(
        headlineContent = { Text(label, color = tint) },
        leadingContent = { Icon(icon, contentDescription = null, tint = if (tint == Color.Unspecified) muted else tint) },
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
    )
}

/**
 * Asks for the password (or, for accounts without one, the word DELETE) and deletes the account;
 * on success the session is gone and the app returns to sign-in.
 */
@Composable
private fun DeleteAccountDialog(usesPassword: Boolean, onDelete: (String?, String?, (String?) -> Unit) -> Unit, onClose: () -> Unit) {
    var input by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // Kept as a MutableState object rather than a delegate so it can be handed to
    // DeleteAccountButtonContent, which reads it for the label. While it is true the confirm
    // button is disabled, so a second tap cannot start another delete while one is still waiting.
    val working = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text("Delete your account?") },
        text = {
            Column {
                Text("Your profile, photos, posts and messages are removed. This can't be undone.")
                // One field serves both cases: it is masked as a password when usesPassword is
                // true and shown as plain text otherwise. The same input goes to onDelete as the
                // first argument for password accounts and as the second for the others, with the
                // unused argument left null.
                OutlinedTextField(
                    input, { input = it }, singleLine = true,
                    label = { Text(if (usesPassword) "Password" else "Type DELETE to confirm") },
                    visualTransformation = if (usesPassword) PasswordVisualTransformation() else VisualTransformation.None,
                )
                // Shows the failure message from the last attempt; the next tap on confirm clears
                // it before calling onDelete again.
                error?.let { Text(it, color = danger, style = MaterialTheme.typography.bodySmall) }
            }
        },
        confirmButton = {
            TextButton(enabled = !working.value, onClick = {
                working.value = true
                error = null
                onDelete(input.takeIf { usesPassword }, input.takeIf { !usesPassword }) { failure ->
                    working.value = false
                    // Runs when onDelete reports back, after working has already been reset. null
                    // means success and closes the dialog through onClose; any other value becomes
                    // the error shown under the field.
                    if (failure == null) onClose() else error = failure
                }
            }) { with(DeleteAccountButtonContent(working)) { Content() } }
        },
        dismissButton = { TextButton(onClick = onClose) { Text("Cancel") } },
    )
}
