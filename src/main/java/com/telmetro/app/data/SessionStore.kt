/*
 * Persists the login session, device identity and call availability in a Preferences DataStore
 * named "session", and exposes them as StateFlows collected eagerly on an IO scope. Token, agent
 * flag and API URL are also kept in volatile in-memory overrides, which each save sets before its
 * DataStore edit. The synchronous getters check those overrides first, so they return the latest
 * save even while the session flow still holds the older value. deviceId and fastLoginKey create
 * their value on first use, persist it and reuse it afterwards.
 */
package com.telmetro.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.security.SecureRandom
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "session")

class SessionStore(private val context: Context) {
    private object Keys {
        val TOKEN = stringPreferencesKey("token")
        val API_URL = stringPreferencesKey("api_url")
        val DEVICE_ID = stringPreferencesKey("device_id")
        // Fast-login secret generated on this device — see fastLoginKey().
        val FAST_LOGIN_KEY = stringPreferencesKey("fast_login_key")
        // Incoming-call availability.
        val AVAILABLE_FOR_CALLS = booleanPreferencesKey("available_for_calls")
        // Which credential `token` holds: agent or client.
        val IS_AGENT = booleanPreferencesKey("is_agent")
    }

    // In-memory mirrors of the persisted preferences, updated synchronously
    // alongside each save so reads reflect the write that just happened even
    // before the DataStore-backed session flow catches up.
    @Volatile private var tokenOverride: Any? = Unset
    @Volatile private var agentOverride: Boolean? = null
    @Volatile private var urlOverride: String? = null
    // Sentinel that tells "never overridden" apart from the explicit null that clearToken stores.
    private object Unset

    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Holds null until the DataStore's first emission; after that, a missing URL or agent flag
    // falls back to the hard-coded default or false.
    val session: StateFlow<Session?> = context.dataStore.data
        .map { prefs ->
            Session(
                token = prefs[Keys.TOKEN],
                apiUrl = prefs[Keys.API_URL] ?: "https://api.example/api/v1/",
                isAgent = prefs[Keys.IS_AGENT] ?: false,
            )
        }
        .stateIn(appScope, SharingStarted.Eagerly, null)

    /**
     * Whether this app advertises itself as available for incoming calls. Defaults
     * to true.
     */
    val availableForCalls: StateFlow<Boolean> = context.dataStore.data
        .map { prefs -> prefs[Keys.AVAILABLE_FOR_CALLS] ?: true }
        .stateIn(appScope, SharingStarted.Eagerly, true)

    // While the override is still Unset, the token comes from the flow. After clearToken the
    // override is null, so this returns null even if the flow still carries the old token.
    val token: String? get() = if (tokenOverride === Unset) session.value?.token else tokenOverride as String?

    val isAgent: Boolean get() = agentOverride ?: session.value?.isAgent ?: false

    // The default URL here covers the window before the session flow has emitted.
    val apiUrl: String get() = urlOverride ?: session.value?.apiUrl ?: "https://api.example/api/v1/"

    suspend fun setAvailableForCalls(available: Boolean) {
        context.dataStore.edit { it[Keys.AVAILABLE_FOR_CALLS] = available }
    }

    // Reads a single snapshot of the preferences. A missing or blank stored ID is replaced by a
    // fresh random UUID, which is written back and returned.
    suspend fun deviceId(): String {
        val stored = context.dataStore.data.first()[Keys.DEVICE_ID]
        if (!stored.isNullOrBlank()) return stored
        return UUID.randomUUID().toString().also { id ->
            context.dataStore.edit { it[Keys.DEVICE_ID] = id }
        }
    }

    /**
     * The device's fast-login secret, generated once as 32 random bytes (hex encoded)
     * and then reused.
     */
    suspend fun fastLoginKey(): String {
        val stored = context.dataStore.data.first()[Keys.FAST_LOGIN_KEY]
        // A stored key shorter than 32 characters is regenerated. A freshly generated key is 64
        // hex characters, because each byte yields two digits.
        if (stored != null && stored.length >= 32) return stored
        val bytes = ByteArray(32).also { SecureRandom().nextBytes(it) }
        // Each signed byte is formatted as two unsigned hex digits, so a byte of -1 becomes "ff"
        // and a byte of 10 becomes "0a".
        val key = bytes.joinToString("") { "%02x".format(it) }
        context.dataStore.edit { it[Keys.FAST_LOGIN_KEY] = key }
        return key
    }

    suspend fun saveToken(token: String) {
        // Synchronous first: reads see the fresh value immediately.
        tokenOverride = token
        agentOverride = false
        context.dataStore.edit {
            it[Keys.TOKEN] = token
            it[Keys.IS_AGENT] = false   // agent sessions are saved via saveAgentToken
        }
    }

    suspend fun saveAgentToken(token: String) {
        tokenOverride = token
        agentOverride = true
        context.dataStore.edit {
            it[Keys.TOKEN] = token
            it[Keys.IS_AGENT] = true
        }
    }

    suspend fun clearToken() {
        tokenOverride = null
        // Resetting the agent override to false makes isAgent read false immediately, matching the
        // removed IS_AGENT key.
        agentOverride = false
        context.dataStore.edit {
            it.remove(Keys.TOKEN)
            it.remove(Keys.IS_AGENT)
        }
    }

    suspend fun saveApiUrl(url: String) {
        val normalized = normalize(url)
        urlOverride = normalized
        context.dataStore.edit { it[Keys.API_URL] = normalized }
    }

    companion object {
        fun normalize(url: String): String {
            val trimmed = url.trim()
            val withScheme = if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) trimmed else "http://$trimmed"
            return if (withScheme.endsWith("/")) withScheme else "$withScheme/"
        }
    }
}
