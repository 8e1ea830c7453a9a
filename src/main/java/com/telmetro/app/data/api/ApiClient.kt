package com.telmetro.app.data.api

import com.telmetro.app.data.SessionStore
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * The Retrofit [TelmeTroApi] for the session's current server, rebuilt when that address changes.
 * Every request carries the session's token as a bearer header.
 */
class ApiClient(private val session: SessionStore) {
    /** Request defaults are sent (SendLocationRequest's type); unknown response keys are skipped. */
    val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    private val http = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = session.token
            val request = chain.request()
            chain.proceed(
                if (token == null) request
                else request.newBuilder().header("Authorization", "Bearer $token").build(),
            )
        }
        .build()

    @Volatile private var built: Pair<String, TelmeTroApi>? = null

    val api: TelmeTroApi
        get() {
            val url = session.apiUrl
            built?.let { (builtUrl, api) -> if (builtUrl == url) return api }
            return Retrofit.Builder()
                .baseUrl(url)
                .client(http)
                .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
                .build()
                .create(TelmeTroApi::class.java)
                .also { built = url to it }
        }
}
