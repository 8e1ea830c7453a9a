package com.telmetro.app

import com.telmetro.app.data.api.RegisterRequest
import com.telmetro.app.data.api.TelmeTroApi
import com.telmetro.app.data.api.UserDto
import com.telmetro.backend.Backend
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Another person, signed up on the backend stand-in through a client of their own (the app's
 * TelmeTroApi with their token), so the app's session stays as it is.
 */
class OtherPerson(backend: Backend) {
    private var token: String? = null
    lateinit var user: UserDto
        private set
    val id get() = user.id

    val api: TelmeTroApi = Retrofit.Builder()
        .baseUrl(backend.apiUrl)
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            // When token is null the request is sent unchanged, with no Authorization header.
            chain.proceed(token?.let { request.newBuilder().header("Authorization", "Bearer $it").build() } ?: request)
        }.build())
        .addConverterFactory(Json { ignoreUnknownKeys = true; encodeDefaults = true }.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(TelmeTroApi::class.java)

    companion object {
        suspend fun signUp(backend: Backend, name: String, gender: String = "male", dateOfBirth: String = "1994-06-01") = OtherPerson(backend).apply {
            val email = name.lowercase().replace(' ', '.') + "@example.com"
            val auth = api.register(RegisterRequest(name, null, email, "secret123", dateOfBirth, gender, "Bangladesh", "en", "device-$email", null))
            // Stored before any later request, so the interceptor signs those requests as this
            // person.
            token = auth.token
            user = auth.user
        }
    }
}
