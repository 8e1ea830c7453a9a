/*
 * Shows the KYC state that KycViewModel holds and lets the user act on it. On entry it refreshes
 * once, and on leaving it clears the notice. The kyc status string picks the screen. statusLook
 * turns it into the card's icon, color and text, and the same status chooses the code form, the
 * full form, or the list of accounts. Both forms keep their input in rememberSaveable state and
 * hand it to the view model only when their button is pressed.
 */
package com.telmetro.app.ui.kyc

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.telmetro.app.data.api.KycDto
import com.telmetro.app.data.api.KycFields
import com.telmetro.app.ui.auth.DateOfBirthField
import com.telmetro.app.ui.components.GradientTopBar
import com.telmetro.app.ui.components.PrimaryButton
import com.telmetro.app.ui.components.rememberImagePicker
import com.telmetro.app.ui.theme.Brand as brand
import com.telmetro.app.ui.theme.Busy as busy
import com.telmetro.app.ui.theme.Danger as danger
import com.telmetro.app.ui.theme.Muted as muted
import com.telmetro.app.ui.theme.Online as online

/**
 * Identity verification (KYC), for a user or, with an agent's view model, for an agent: the status,
 * the form while there is nothing with the reviewers, and the emailed code that confirms a submission.
 */
@Composable
fun KycScreen(vm: KycViewModel, onBack: () -> Unit) {
    // Each new state from the view model recomposes the screen.
    val state by vm.state.collectAsState()
    // Back leaves the screen at once, whatever form is open.
    BackHandler(onBack = onBack)
    // Keyed on Unit, so the refresh runs once each time the screen enters composition.
    LaunchedEffect(Unit) { vm.refresh() }
    // The notice and error were shown here; leaving the screen drops them.
    DisposableEffect(Unit) { onDispose { vm.clearNotice() } }

    // Only the inner column scrolls, so the top bar stays fixed above a long form.
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        GradientTopBar("Verify your identity", onBack)
        Column(
            Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            val kyc = state.kyc
            when {
                // The spinner shows only before the first KYC arrives. Once kyc is set, a later
                // load keeps the content on screen. With no kyc and no load running, the last
                // branch shows the error, if there is one.
                kyc == null && state.loading -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                kyc != null -> {
                    StatusCard(statusLook(kyc))
                    state.notice?.let { Text(it, color = online) }
                    state.error?.let { Text(it, color = danger) }
                    when {
                        // When the user is not allowed to act, only the status card and messages
                        // show; this check comes before any status is looked at.
                        !kyc.allowed -> Unit
                        kyc.status == "awaiting_code" -> CodeForm(vm, state.verifyingOtp)
                        // A rejected submission reopens the same empty form, so the details are
                        // sent again in full.
                        kyc.status == "none" || kyc.status == "rejected" -> KycForm(vm, state.submitting)
                        else -> kyc.accounts.forEach { Text("${it.label}: ${it.number}", color = muted) }
                    }
                }
                else -> state.error?.let { Text(it, color = danger) }
            }
        }
    }
}

/**
 * Maps the status string to the card. Any other value, "none" included, falls to the last branch.
 * For awaiting_code, rejected and that last branch, the server's message or reviewNote replaces
 * the default text when it is not null.
 */
private fun statusLook(kyc: KycDto): StatusLook = when (kyc.status) {
    "approved" -> StatusLook(Icons.Filled.Verified, online, "Verified", "Your identity is verified. You can withdraw to your accounts.")
    "pending" -> StatusLook(Icons.Filled.HourglassTop, busy, "Under review", "We are checking your details. This usually takes a day or two.")
    "awaiting_code" -> StatusLook(Icons.Filled.Email, brand, "Confirm by email", kyc.message ?: "Enter the code we emailed you.")
    "rejected" -> StatusLook(Icons.Filled.ErrorOutline, danger, "Not approved", kyc.reviewNote ?: "Please check your details and send them again.")
    else -> StatusLook(Icons.Filled.CheckCircle, muted, "Not verified yet", kyc.message ?: "Send your NID details to be paid your withdrawals.")
}

/**
 * Draws one status as an icon tinted in the status color, next to its title and body.
 */
@Composable
private fun StatusCard(look: StatusLook) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(look.icon, contentDescription = null, tint = look.color, modifier = Modifier.size(36.dp))
            Column(Modifier.padding(start = 12.dp)) {
                Text(look.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = look.color)
                Text(look.body, color = muted)
            }
        }
    }
}

/**
 * The code survives configuration changes through rememberSaveable and goes to verifyOtp exactly
 * as typed, without trimming.
 */
@Composable
private fun CodeForm(vm: KycViewModel, verifying: Boolean) {
    var code by rememberSaveable { mutableStateOf("") }
    Field(code, { code = it }, "Code", KeyboardType.Number)
    PrimaryButton("Confirm", { vm.verifyOtp(code) }, verifying)
}

/**
 * The form stores each field and each picked image in rememberSaveable, so input survives
 * configuration changes. The images are kept as URI strings, and null means that image was not
 * picked.
 */
@Composable
private fun KycForm(vm: KycViewModel, submitting: Boolean) {
    // The content resolver is read during composition, because submit is called later from a
    // click, away from this composition.
    val resolver = LocalContext.current.contentResolver
    var fullName by rememberSaveable { mutableStateOf("") }
    var nid by rememberSaveable { mutableStateOf("") }
    var dateOfBirth by rememberSaveable { mutableStateOf("") }
    var bkash by rememberSaveable { mutableStateOf("") }
    var nagad by rememberSaveable { mutableStateOf("") }
    var bankAccountName by rememberSaveable { mutableStateOf("") }
    var bankAccountNumber by rememberSaveable { mutableStateOf("") }
    var bankName by rememberSaveable { mutableStateOf("") }
    var bankBranch by rememberSaveable { mutableStateOf("") }
    var front by rememberSaveable { mutableStateOf<String?>(null) }
    var back by rememberSaveable { mutableStateOf<String?>(null) }
    var selfie by rememberSaveable { mutableStateOf<String?>(null) }

    Field(fullName, { fullName = it }, "Full name (as on your NID)")
    Field(nid, { nid = it }, "NID number", KeyboardType.Number)
    DateOfBirthField(dateOfBirth) { dateOfBirth = it }
    Field(bkash, { bkash = it }, "bKash number", KeyboardType.Phone)
    Field(nagad, { nagad = it }, "Nagad number", KeyboardType.Phone)
    // The bank fields that follow are only labelled optional; the form itself does not check any
    // field before submitting.
    Text("Bank account (optional)", color = muted)
    Field(bankAccountName, { bankAccountName = it }, "Account name")
    Field(bankAccountNumber, { bankAccountNumber = it }, "Account number", KeyboardType.Number)
    Field(bankName, { bankName = it }, "Bank name")
    Field(bankBranch, { bankBranch = it }, "Branch")
    // Each PhotoButton keeps its own picker, and a new pick replaces the earlier URI.
    PhotoButton("NID front", front) { front = it }
    PhotoButton("NID back", back) { back = it }
    PhotoButton("Selfie", selfie) { selfie = it }
    PrimaryButton("Submit", {
        // Name, wallet and bank fields are trimmed, while nid and dateOfBirth go as entered.
        // Example: "  Rahim " becomes "Rahim". The trailing lambda given to submit is empty.
        vm.submit(
            resolver,
            KycFields(fullName.trim(), nid, dateOfBirth, bkash.trim(), nagad.trim(), bankAccountName.trim(),
                bankAccountNumber.trim(), bankName.trim(), bankBranch.trim()),
            front, back, selfie,
        ) {}
    }, submitting)
}

/**
 * The picked URI is stored as a string. Example: the label "NID front" reads "Add NID front" until
 * a picture is picked, then "NID front added" with a check icon.
 */
@Composable
private fun PhotoButton(label: String, uri: String?, onPicked: (String) -> Unit) {
    val pick = rememberImagePicker { onPicked(it.toString()) }
    OutlinedButton(onClick = pick, modifier = Modifier.fillMaxWidth()) {
        if (uri != null) Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = online)
        Text(if (uri == null) "Add $label" else "$label added", Modifier.padding(start = 6.dp))
    }
}

/**
 * A single-line, full-width text field. Its keyboard type defaults to Text unless the caller
 * passes another one.
 */
@Composable
private fun Field(value: String, onChange: (String) -> Unit, label: String, type: KeyboardType = KeyboardType.Text) {
    OutlinedTextField(value, onChange, label = { Text(label) }, singleLine = true, modifier = Modifier.fillMaxWidth(),
        keyboardOptions = KeyboardOptions(keyboardType = type))
}
