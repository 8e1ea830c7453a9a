package com.telmetro.app.ui.kyc

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import com.telmetro.app.ui.components.PrimaryButton
import com.telmetro.app.ui.theme.Busy as busy
import com.telmetro.app.ui.theme.Danger as danger
import com.telmetro.app.ui.theme.Muted as muted
import com.telmetro.app.ui.theme.Online as online

/**
 * KYC: the status, the form with the NID photos and the selfie while none is sent (or after a
 * rejection), the emailed-code step once it is sent, and the accounts withdrawals are paid to.
 */
@Composable
fun KycScreen(vm: KycViewModel, onBack: () -> Unit) {
    val state by vm.state.collectAsState()
    BackHandler(onBack = onBack)
    LaunchedEffect(Unit) { vm.refresh() }
    DisposableEffect(Unit) { onDispose { vm.clearNotice() } }

    Column(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Back") }
            Text("KYC verification", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
        val kyc = state.kyc
        if (kyc == null) {
            if (state.loading) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
        } else {
            StatusCard(lookOf(kyc))
            kyc.message?.let { Text(it, color = muted) }
            when (kyc.status) {
                "none", "rejected" -> if (kyc.allowed) KycForm(vm, state.submitting)
                "awaiting_code" -> CodeForm(vm, state.verifyingOtp)
                else -> kyc.accounts.forEach { Text("${it.label} · ${it.number}", fontWeight = FontWeight.SemiBold) }
            }
        }
        state.notice?.let { Text(it, color = online) }
        state.error?.let { Text(it, color = danger) }
    }
}

private fun lookOf(kyc: KycDto) = when (kyc.status) {
    "awaiting_code" -> StatusLook(Icons.Filled.Email, busy, "Confirm your KYC", "Enter the code we emailed you.")
    "pending" -> StatusLook(Icons.Filled.HourglassTop, busy, "Being checked", "You can withdraw once your KYC is approved.")
    "approved" -> StatusLook(Icons.Filled.Verified, online, "Approved", "Withdrawals are paid to the accounts below.")
    "rejected" -> StatusLook(Icons.Filled.ErrorOutline, danger, "Not approved", kyc.reviewNote ?: "Please send your KYC again.")
    else -> StatusLook(Icons.Filled.Shield, muted, "Verify your identity",
        "Send your NID and a selfie. Withdrawals are paid only to the bKash or Nagad number you give here.")
}

@Composable
private fun StatusCard(look: StatusLook) {
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(look.icon, contentDescription = null, tint = look.color, modifier = Modifier.size(36.dp))
            Column(Modifier.padding(start = 12.dp)) {
                Text(look.title, fontWeight = FontWeight.Bold, color = look.color)
                Text(look.body, color = muted, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

@Composable
private fun KycForm(vm: KycViewModel, submitting: Boolean) {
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
    Text("Bank account (optional)", color = muted)
    Field(bankAccountName, { bankAccountName = it }, "Account name")
    Field(bankAccountNumber, { bankAccountNumber = it }, "Account number", KeyboardType.Number)
    Field(bankName, { bankName = it }, "Bank name")
    Field(bankBranch, { bankBranch = it }, "Branch")
    PhotoButton("NID front", front) { front = it }
    PhotoButton("NID back", back) { back = it }
    PhotoButton("Selfie", selfie) { selfie = it }
    PrimaryButton("Send KYC", {
        vm.submit(
            resolver,
            KycFields(fullName, nid, dateOfBirth, bkash, nagad, bankAccountName, bankAccountNumber, bankName, bankBranch),
            front, back, selfie,
        ) {}
    }, submitting)
}

@Composable
private fun CodeForm(vm: KycViewModel, verifying: Boolean) {
    var code by rememberSaveable { mutableStateOf("") }
    Field(code, { code = it }, "Code", KeyboardType.Number)
    PrimaryButton("Confirm", { vm.verifyOtp(code) }, verifying)
}

/** Picks an image; the chosen photo is kept as its uri text. */
@Composable
private fun PhotoButton(label: String, uri: String?, onPicked: (String) -> Unit) {
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { it?.let { picked -> onPicked(picked.toString()) } }
    OutlinedButton(onClick = { pick.launch("image/*") }, modifier = Modifier.fillMaxWidth()) {
        if (uri != null) Icon(Icons.Filled.CheckCircle, contentDescription = null, tint = online, modifier = Modifier.padding(end = 8.dp))
        Text(if (uri == null) "Add $label" else "$label added")
    }
}

@Composable
private fun Field(value: String, onChange: (String) -> Unit, label: String, type: KeyboardType = KeyboardType.Text) {
    OutlinedTextField(value, onChange, label = { Text(label) }, singleLine = true, modifier = Modifier.fillMaxWidth(),
        keyboardOptions = KeyboardOptions(keyboardType = type))
}
