package com.telmetro.app

import com.telmetro.app.data.api.RegisterRequest
import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.backend.Backend
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Another person on the backend stand-in, registered as [name] and acting through the app's own
 * [TelmeTroApi] with their own token, while the app stays signed in as its user.
 */
class OtherPerson(backend: Backend, name: String) {
    private var token: String? = null

    val api: TelmeTroApi = Retrofit.Builder()
        .baseUrl(backend.apiUrl)
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
        }.build())
        .addConverterFactory(Json { ignoreUnknownKeys = true; encodeDefaults = true }.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(TelmeTroApi::class.java)

    val id: Long = runBlocking {
        api.register(
            RegisterRequest(name, null, "${name.lowercase()}@example.com", "secret123", "1995-04-02", "male", "Bangladesh", "en", name, null),
        ).also { token = it.token }.user.id
    }
}
