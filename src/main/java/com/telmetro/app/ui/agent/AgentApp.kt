package com.telmetro.app.ui.agent

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telmetro.app.R
import com.telmetro.app.ui.kyc.KycViewModel

/** The agent app: the agent sign-in form, then the dashboard's tabs. */
@Composable
fun AgentApp(vm: AgentViewModel, kycVm: KycViewModel) {
    val state = vm.state.collectAsState()
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    var tab by remember { mutableStateOf(AgentTab.Hosts) }
    LaunchedEffect(vm) { vm.refresh() }

    if (state.value.agent == null) {
        Column(
            Modifier.fillMaxSize().padding(top = 48.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(painterResource(R.drawable.app_logo), contentDescription = null, modifier = Modifier.size(96.dp))
            Text("Agent sign in", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            with(AgentLoginFormContent(email, password, vm, state)) { invoke() }
        }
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
        Box(Modifier.padding(padding))
    }
}
