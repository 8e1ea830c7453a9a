package com.telmetro.app.ui.main

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.performScrollToKey
import androidx.test.core.app.ApplicationProvider
import com.telmetro.app.AppRule
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.RegisterForm
import com.telmetro.app.data.SessionStore
import com.telmetro.app.data.api.AddHostRequest
import com.telmetro.app.data.api.ApiClient
import java.io.File
import java.time.Duration
import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Someone else on the backend stand-in, signed in through their own session. */
class Person(val repository: AppRepository, val id: Long)

private suspend fun AppRule.session(): AppRepository {
    val session = SessionStore(ApplicationProvider.getApplicationContext()).also { it.saveApiUrl(backend.apiUrl) }
    return AppRepository(ApiClient(session), session)
}

/** Registers [name] with their own session; call before the app's own account registers. */
suspend fun AppRule.person(name: String): Person {
    val repository = session()
    val form = RegisterForm(name, "", "${name.lowercase()}@example.com", "secret123", "1995-04-02", "female", "Bangladesh", "en")
    return Person(repository, (repository.register(form) as ApiResult.Ok).value.user.id)
}

/** A host the seed's agent adds, online. */
suspend fun AppRule.host(name: String, mobile: String): Person {
    session().run {
        agentLogin("agent@example.com", "agentpass1")
        addAgentHost(AddHostRequest(name, null, mobile, "secret123", "female", "1996-01-01", "Bangladesh"))
    }
    val repository = session()
    val id = (repository.login(mobile, "secret123") as ApiResult.Ok).value.user!!.id
    repository.heartbeat("online")
    return Person(repository, id)
}

/** The app's own account, registered last so that the app starts signed in as it. */
suspend fun AppRule.me(name: String) = (register(name) as ApiResult.Ok).value.user.id

fun photo(): File = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }

/** The Home grid. */
fun AppRule.feed() = compose.onNode(hasScrollToKeyAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))

/** Scrolls the Home grid to the item with [key], once the grid holds it (within [timeoutMillis]). */
fun AppRule.scrollTo(key: String, timeoutMillis: Long = 30_000) = compose.waitUntil(timeoutMillis) {
    runCatching { feed().performScrollToKey(key) }.isSuccess
}

/** Lets [millis] of the app's own delays (e.g. the search debounce) pass. */
fun passTime(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Gives answers already on their way from the stand-in time to land (about half a second). */
fun letAnswersLand() = repeat(40) { passTime(50); Thread.sleep(10) }
