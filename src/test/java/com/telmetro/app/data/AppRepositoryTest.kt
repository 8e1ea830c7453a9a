/*
 * Runs AppRepository through the real ApiClient and SessionStore against an in-process HttpServer.
 * The tests check how the token is stored and sent, how a 401 clears it, how the error text is
 * chosen and how the session persists. Each test sets reply before calling the repository and
 * reads seen afterwards. The handler runs on the server's thread, so seen is only checked after
 * the call has returned.
 */
package com.telmetro.app.data

import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.telmetro.app.data.api.ApiClient
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.flow.first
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

/** The repository through the real ApiClient and SessionStore against a loopback server that
 *  answers each request with [reply] and keeps the last request's path and Authorization header. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppRepositoryTest {
    /**
     * Port 0 lets the system pick a free loopback port, which setUp reads back to build the API
     * address.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private var reply = 200 to "{}"
    private var seen = "" to null as String?
    private lateinit var session: SessionStore
    private lateinit var repository: AppRepository

    @Before
    fun setUp() = runBlocking {
        server.createContext("/") { exchange ->
            seen = exchange.requestURI.path to exchange.requestHeaders.getFirst("Authorization")
            val bytes = reply.second.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(reply.first, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        session = SessionStore(ApplicationProvider.getApplicationContext())
        // The address is given without a scheme and the store completes it, as the session test
        // shows, so requests go to /api/v1/ paths on this server.
        session.saveApiUrl("127.0.0.1:${server.address.port}/api/v1")
        repository = AppRepository(ApiClient(session), session)
    }

    @After
    fun tearDown() = server.stop(0)

    @Test
    fun signInKeepsTheTokenAndSendsIt() = runBlocking {
        reply = 200 to """{"token":"t1","user":{"id":7,"name":"Ana"}}"""
        assertTrue(repository.login("ana@example.com", "secret12") is ApiResult.Ok)
        assertEquals("t1", session.token)

        reply = 200 to """{"user":{"id":7,"name":"Ana"}}"""
        repository.me()
        assertEquals("/api/v1/me" to "Bearer t1", seen)
    }

    @Test
    fun unauthorizedDropsTheToken() = runBlocking {
        session.saveToken("old")
        reply = 401 to """{"message":"Unauthenticated."}"""
        assertEquals(401, (repository.me() as ApiResult.Err).httpStatus)
        assertNull(session.token)
    }

    @Test
    fun errorBodyGivesFieldErrorThenMessageThenGenericText() = runBlocking {
        suspend fun message(status: Int, body: String): String {
            reply = status to body
            return (repository.me() as ApiResult.Err).message
        }
        // Order of choice: the first field error wins, an empty errors object falls back to
        // message, and a body that is not JSON gives the generic text.
        assertEquals("already taken", message(422, """{"message":"Invalid","errors":{"email":["already taken"]}}"""))
        assertEquals("Invalid", message(422, """{"message":"Invalid","errors":{}}"""))
        assertEquals("Something went wrong. Please try again.", message(500, "<html>"))
    }

    @Test
    fun refusedConnectionGivesTheConnectionMessage() = runBlocking {
        // Binding port 0 and closing the socket at once yields a loopback port that nothing
        // listens on, so the connection is refused.
        val closedPort = ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }
        session.saveApiUrl("127.0.0.1:$closedPort")
        assertEquals(ApiResult.Err("Connection problem. Please try again."), repository.me())
    }

    @Test
    fun sessionKeepsTokenServerAndDeviceIdAcrossANewInstance() = runBlocking {
        session.saveToken("kept")
        session.saveApiUrl("10.0.2.2:8000/api/v1")
        val deviceId = session.deviceId()

        val reopened = SessionStore(ApplicationProvider.getApplicationContext())
        // first skips emissions until one carries the saved token.
        val stored = reopened.session.first { it?.token == "kept" }
        assertEquals(Session("kept", "http://10.0.2.2:8000/api/v1/", false), stored)
        assertEquals(deviceId, reopened.deviceId())
    }
}
