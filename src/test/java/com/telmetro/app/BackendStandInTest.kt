package com.telmetro.app

import androidx.test.core.app.ApplicationProvider
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.RegisterForm
import com.telmetro.app.data.SessionStore
import com.telmetro.app.data.api.ApiClient
import com.telmetro.backend.Backend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's own repository, client and session against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BackendStandInTest {
    /**
     * All three share one session, so a token saved by register or login is the one the client
     * sends.
     */
    private val session = SessionStore(ApplicationProvider.getApplicationContext())
    private val repository = AppRepository(ApiClient(session), session)
    private lateinit var backend: Backend

    @Before
    fun setUp() = runBlocking { backend = TestBackend.start(session) }

    @After
    fun tearDown() = backend.stop()

    @Test
    fun registerSignInPostAndReadItInTheFeed() = runBlocking {
        val form = RegisterForm("Ana", "", "ana@example.com", "secret123", "1995-04-02", "female", "Bangladesh", "en")
        assertTrue(repository.register(form) is ApiResult.Ok)
        repository.logout()
        // Logging out must clear the saved token.
        assertNull(session.token)

        assertTrue(repository.login("ana@example.com", "secret123") is ApiResult.Ok)
        assertTrue(repository.postText("Hello from the stand-in", "plain", null) is ApiResult.Ok)
        val feed = (repository.posts() as ApiResult.Ok).value.posts
        // The feed must hold exactly the one post, captioned as sent and attributed to the account
        // that logged in.
        assertEquals(listOf("Hello from the stand-in" to "Ana"), feed.map { it.caption to it.user?.name })
    }
}
