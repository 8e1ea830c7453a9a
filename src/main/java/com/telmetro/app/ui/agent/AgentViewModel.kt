/*
 * Holds the agent dashboard's screen state in one StateFlow and turns screen actions into
 * repository calls, folding each ApiResult back into that state. Sign-in, host and commission
 * paging, withdrawals and adding a host all write new copies of AgentUiState, and user-facing text
 * goes to the shared message field until clearMessage resets it. The signingIn and working flags
 * stop duplicate submissions while a request is in flight. refresh starts four independent
 * coroutines to reload the agent, hosts, commissions and withdrawals, and host search is debounced
 * through one cancellable job.
 */
package com.telmetro.app.ui.agent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.api.AddHostRequest
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the agent dashboard.
 */
class AgentViewModel(private val repository: AppRepository) : ViewModel() {

    /**
     * Every change goes through update, which applies the copy to the latest value, so coroutines
     * finishing at the same time don't overwrite each other's fields.
     */
    private val _state = MutableStateFlow(AgentUiState())
    val state: StateFlow<AgentUiState> = _state.asStateFlow()

    /**
     * Holds the pending debounced search so a newer call to search can cancel it; null until the
     * first search.
     */
    private var searchJob: Job? = null

    // ---- Sign in ----
    fun signIn(email: String, password: String) {
        // A validation failure only sets the message and leaves signingIn untouched, so no request
        // is sent.
        if (email.isBlank() || password.isBlank()) {
            _state.update { it.copy(message = "Enter your agent email and password.") }
            return
        }
        // Ignores a second tap while a login is in flight; both result branches clear the flag
        // again.
        if (_state.value.signingIn) return
        _state.update { it.copy(signingIn = true, message = null) }
        viewModelScope.launch {
            when (val result = repository.agentLogin(email, password)) {
                is ApiResult.Ok -> _state.update { it.copy(agent = result.value.agent, signingIn = false) }
                is ApiResult.Err -> _state.update { it.copy(signingIn = false, message = result.message) }
            }
        }
    }

    /**
     * On an error the state is left unchanged, so googleClientId keeps its previous value.
     */
    fun loadGoogleOptions() {
        viewModelScope.launch {
            val result = repository.authOptions()
            if (result is ApiResult.Ok) {
                val options = result.value
                _state.update {
                    // A disabled Google option becomes null, which googleClientIdOrExplain treats
                    // as not set up.
                    it.copy(googleClientId = if (options.google.enabled) options.google.clientId else null)
                }
            }
        }
    }

    /**
     * Besides returning the client id, a null id also sets an explanation message, so the caller
     * only has to stop when it gets null.
     */
    fun googleClientIdOrExplain(): String? {
        val configured = _state.value.googleClientId
        if (configured == null) {
            _state.update { it.copy(message = "Google sign-in is not set up yet. Please use your email and password.") }
        }
        return configured
    }

    /**
     * Same busy guard and result handling as signIn, but authenticates with the Google ID token.
     */
    fun googleSignIn(idToken: String) {
        if (_state.value.signingIn) return
        _state.update { it.copy(signingIn = true, message = null) }
        viewModelScope.launch {
            when (val result = repository.agentGoogleLogin(idToken)) {
                is ApiResult.Ok -> _state.update { it.copy(agent = result.value.agent, signingIn = false) }
                is ApiResult.Err -> _state.update { it.copy(signingIn = false, message = result.message) }
            }
        }
    }

    /** Load everything the dashboard needs. */
    fun refresh() {
        viewModelScope.launch {
            // A failed agentMe ends only this coroutine; the loads launched below run anyway
            // because each has its own launch.
            when (val me = repository.agentMe()) {
                is ApiResult.Ok -> _state.update { it.copy(agent = me.value.agent) }
                is ApiResult.Err -> return@launch
            }
        }
        // Separate launches let the requests run side by side, so they can finish in any order.
        viewModelScope.launch { loadHosts() }
        viewModelScope.launch { loadCommissions() }
        // loadWithdrawals launches its own coroutine, so it is called directly.
        loadWithdrawals()
    }

    // ---- Hosts ----
    fun search(query: String) {
        // The query is stored at once so the field reflects typing before any request runs.
        _state.update { it.copy(query = query) }
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // Typing "abc" quickly cancels the jobs for "a" and "ab"; only the last one reaches
            // loadHosts, 350 ms after the final keystroke.
            delay(350) // debounce — don't fire per keystroke
            loadHosts()
        }
    }

    private suspend fun loadHosts() {
        _state.update { it.copy(loadingHosts = true) }
        // Reads the stored query rather than taking an argument; blank or whitespace-only text is
        // passed as null.
        val search = _state.value.query.trim().ifBlank { null }
        // Always requests page 1 and replaces the list; the returned nextPage is what enables
        // loadMoreHosts.
        when (val result = repository.agentHosts(page = 1, query = search)) {
            is ApiResult.Ok -> _state.update {
                it.copy(
                    loadingHosts = false,
                    hosts = result.value.hosts,
                    hostsNextPage = result.value.nextPage
                )
            }
            is ApiResult.Err -> _state.update { it.copy(loadingHosts = false, message = result.message) }
        }
    }

    fun loadMoreHosts() {
        // A null nextPage means either no further page or a page request already pending.
        val nextPage = _state.value.hostsNextPage ?: return
        // Clear the next page so the same page isn't requested twice
        _state.update { it.copy(hostsNextPage = null) }
        viewModelScope.launch {
            val search = _state.value.query.trim().ifBlank { null }
            // On Err the next page stays cleared, so paging stops until a fresh loadHosts sets it
            // again.
            when (val result = repository.agentHosts(page = nextPage, query = search)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(
                        hosts = (it.hosts + result.value.hosts).distinctBy { host -> host.id },
                        hostsNextPage = result.value.nextPage
                    )
                }
                is ApiResult.Err -> Unit
            }
        }
    }

    // ---- Commissions ----
    private suspend fun loadCommissions() {
        when (val result = repository.agentCommissions(page = 1)) {
            is ApiResult.Ok -> _state.update {
                it.copy(
                    commissions = result.value.commissions,
                    commissionsNextPage = result.value.nextPage,
                    loadingCommissions = false
                )
            }
            is ApiResult.Err -> _state.update { it.copy(loadingCommissions = false) }
        }
    }

    fun loadMoreCommissions() {
        val nextPage = _state.value.commissionsNextPage ?: return
        // Clear the next page so the same page isn't requested twice
        _state.update { it.copy(commissionsNextPage = null) }
        viewModelScope.launch {
            // Same paging scheme as hosts; an error leaves commissionsNextPage null.
            when (val result = repository.agentCommissions(page = nextPage)) {
                is ApiResult.Ok -> _state.update {
                    it.copy(
                        commissions = (it.commissions + result.value.commissions).distinctBy { c -> c.id },
                        commissionsNextPage = result.value.nextPage
                    )
                }
                is ApiResult.Err -> Unit
            }
        }
    }

    // ---- Withdrawals ----
    private fun loadWithdrawals() {
        viewModelScope.launch {
            // The list is replaced whole; an error keeps the previous withdrawals without showing
            // a message.
            when (val result = repository.agentWithdrawals()) {
                is ApiResult.Ok -> _state.update { it.copy(withdrawals = result.value) }
                is ApiResult.Err -> Unit
            }
        }
    }

    // ---- Add host ----
    fun addHost(form: AddHostRequest, onDone: () -> Unit, onError: (String) -> Unit) {
        // This working flag is shared with requestWithdrawal, so either request blocks the other
        // while in flight.
        if (_state.value.working) return
        _state.update { it.copy(working = true) }
        viewModelScope.launch {
            when (val result = repository.addAgentHost(form)) {
                is ApiResult.Ok -> {
                    _state.update { it.copy(working = false, message = "${result.value.host.name} is added as your host.") }
                    // onDone runs before refresh, then refresh reloads the hosts so the new host
                    // appears.
                    onDone()
                    refresh()
                }
                is ApiResult.Err -> {
                    _state.update { it.copy(working = false) }
                    onError(result.message)
                }
            }
        }
    }

    // ---- Withdraw ----
    fun requestWithdrawal(
        amount: String,
        method: String,
        number: String,
        holder: String,
        bank: String,
        onDone: () -> Unit,
        onError: (String) -> Unit
    ) {
        // Commas are removed first, so "1,250.50" parses as 1250.5; text that isn't a number, zero
        // and negative values are rejected.
        val value = amount.replace(",", "").toDoubleOrNull()
        if (value == null || value <= 0) {
            onError("Enter the amount to withdraw.")
            return
        }
        // Validation comes before the busy check, so a bad amount is reported even while another
        // request runs.
        if (_state.value.working) return
        _state.update { it.copy(working = true) }
        viewModelScope.launch {
            when (val result = repository.requestAgentWithdrawal(value, method, number, holder, bank)) {
                is ApiResult.Ok -> {
                    _state.update {
                        it.copy(
                            working = false,
                            message = "Withdrawal of ${result.value.withdrawal.amount} requested. The admin will pay it."
                        )
                    }
                    onDone()
                    refresh()
                }
                is ApiResult.Err -> {
                    _state.update { it.copy(working = false) }
                    onError(result.message)
                }
            }
        }
    }

    fun signOut() {
        // Only the repository call happens here; the agent in the state is left unchanged.
        viewModelScope.launch { repository.agentLogout() }
    }

    /**
     * The screen calls this after showing a message so the same text isn't shown again.
     */
    fun clearMessage() = _state.update { it.copy(message = null) }

    /** Surface an error from a screen with no dashboard active. */
    fun showError(message: String) = _state.update { it.copy(message = message) }
}
