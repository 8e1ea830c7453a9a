package com.telmetro.app.ui.agent

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telmetro.app.R
import com.telmetro.app.TelmeTroApp
import com.telmetro.app.ui.kyc.KycScreen
import com.telmetro.app.ui.kyc.KycViewModel
import kotlinx.coroutines.launch

/**
 * The agent app: the agent sign-in form while no token is kept, then the dashboard's tabs, and the
 * agent's KYC when it blocks a withdrawal.
 */
@Composable
fun AgentApp(vm: AgentViewModel, kycVm: KycViewModel) {
    val state = vm.state.collectAsState()
    // Signed in while the session keeps a token: a sign-in saves one, signing out or a 401 drops it.
    val session by (LocalContext.current.applicationContext as TelmeTroApp).container.session.session.collectAsState()
    val signedIn = session?.token != null
    var tab by rememberSaveable { mutableStateOf(AgentTab.Hosts) }
    var kycOpen by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(signedIn) { if (signedIn) vm.refresh() else vm.loadGoogleOptions() }

    if (!signedIn) {
        AgentSignIn(vm, state)
        return
    }
    if (kycOpen) {
        // Back from KYC reloads the dashboard, so the withdraw button follows the KYC's status.
        KycScreen(kycVm) { kycOpen = false; vm.refresh() }
        return
    }
    Scaffold(
        bottomBar = {
            NavigationBar {
                AgentTab.entries.forEach { t ->
                    NavigationBarItem(
                        selected = t == tab,
                        onClick = { tab = t },
                        icon = { Icon(t.icon, contentDescription = null) },
                        label = { Text(t.label) },
                    )
                }
            }
        },
    ) { padding ->
        Column(Modifier.padding(padding)) {
            state.value.message?.let { message ->
                Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(message, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                    IconButton(onClick = vm::clearMessage) { Icon(Icons.Filled.Close, contentDescription = "Close") }
                }
            }
            when (tab) {
                AgentTab.Hosts -> HostsTab(state.value, vm)
                AgentTab.Commission -> CommissionTab(state.value, vm) { kycOpen = true }
                AgentTab.Account -> AccountTab(state.value) { vm.clearMessage(); vm.signOut() }
            }
        }
    }
}

@Composable
private fun AgentSignIn(vm: AgentViewModel, state: androidx.compose.runtime.State<AgentUiState>) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(top = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(painterResource(R.drawable.app_logo), contentDescription = null, modifier = Modifier.size(96.dp))
        Text("Agent sign in", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        with(AgentLoginFormContent(email, password, vm, state)) { invoke() }
        OutlinedButton(
            onClick = {
                val clientId = vm.googleClientIdOrExplain() ?: return@OutlinedButton
                scope.launch { AgentGoogleSignInTask(context, clientId, vm)() }
            },
            enabled = !state.value.signingIn, shape = RoundedCornerShape(14.dp),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).height(50.dp),
        ) {
            Image(painterResource(R.drawable.ic_google), contentDescription = null, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(10.dp))
            Text("Continue with Google")
        }
    }
}
