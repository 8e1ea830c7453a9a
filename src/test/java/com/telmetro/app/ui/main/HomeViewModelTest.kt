/*
 * Drives a HomeViewModel that sits on one signed-in repository against a freshly started test
 * backend, while a second registered repository supplies what the feed shows, such as an ad or a
 * suggested person. Each test starts an action on the view model, then polls with runUntil or
 * letAnswersLand until the asynchronous answer shows up in vm.state or in the backend's own
 * records, and asserts there. setUp must run in order: the backend first, because repository()
 * reads its apiUrl, then Bo's registration, whose id the tests use, then Ana's quick login, which
 * the view model's repository carries.
 */
package com.telmetro.app.ui.main

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.telmetro.app.TestBackend
import com.telmetro.app.call.runUntil
import com.telmetro.app.data.ApiResult
import com.telmetro.app.data.AppRepository
import com.telmetro.app.data.QuickProfile
import com.telmetro.app.data.RegisterForm
import com.telmetro.app.data.SessionStore
import com.telmetro.app.data.api.ApiClient
import com.telmetro.backend.Backend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** HomeViewModel's rules, as Ana's view model against the backend stand-in, with Bo beside her. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var backend: Backend
    private lateinit var bo: AppRepository
    private lateinit var vm: HomeViewModel
    private var boId = 0L

    /**
     * Each call builds its own SessionStore pointed at the running backend, so the two
     * repositories hold separate sign-ins; it can only run after backend is assigned.
     */
    private fun repository() = SessionStore(app).let { s -> runBlocking { s.saveApiUrl(backend.apiUrl) }; AppRepository(ApiClient(s), s) }

    @Before
    fun setUp() = runBlocking {
        backend = TestBackend.start(SessionStore(app))
        bo = repository()
        // The cast assumes the registration succeeded; any other result throws here and fails
        // setup before a test runs.
        boId = (bo.register(RegisterForm("Bo", "", "bo@example.com", "secret123", "1995-04-02", "male", "Bangladesh", "en")) as ApiResult.Ok).value.user.id
        val ana = repository()
        ana.fastLogin(QuickProfile("Ana", "1995-04-02", "female", "Bangladesh", "en"))
        // The view model is built only after the login, so it starts with Ana's session.
        vm = HomeViewModel(ana)
    }

    /**
     * Stops this test's backend so the next setUp can start a new one.
     */
    @After
    fun tearDown() = backend.stop()

    /**
     * Blocks until loading is false after the refresh, so callers read the state that refresh
     * produced rather than the one before it.
     */
    private fun refreshed(): HomeUiState {
        vm.refresh()
        runUntil { !vm.state.value.loading }
        return vm.state.value
    }

    @Test
    fun anAdCountsOneImpressionPerFeedVisit() {
        backend.credit(boId, 1_000)
        val file = photo()
        val fields = mapOf("headline" to "Fresh bread", "target_url" to "https://bakery.example/", "days" to "1")
        val ad = (runBlocking { bo.createAd(fields, file, "image/jpeg") } as ApiResult.Ok).value.ad.id
        refreshed()
        // Two sightings in one feed visit, yet the wait below expects the count to reach exactly
        // 1.
        repeat(2) { vm.adSeen(ad) }
        runUntil { backend.ads.getValue(ad).impressions == 1L }
        // A new refresh is a new visit, so one more sighting lifts impressions from 1 to 2.
        refreshed()
        vm.adSeen(ad)
        runUntil { backend.ads.getValue(ad).impressions == 2L }
    }

    @Test
    fun aDismissedSuggestionComesBackOnRefresh() {
        // Bo is the only other account, so he is the only suggestion.
        assertEquals(listOf(boId), refreshed().peopleYouMayKnow.map { it.id })
        vm.dismissSuggestion(boId)
        // Read at once, with no wait, so dismissal has to change the state synchronously.
        assertEquals(emptyList<Long>(), vm.state.value.peopleYouMayKnow.map { it.id })
        assertEquals(listOf(boId), refreshed().peopleYouMayKnow.map { it.id })
    }

    @Test
    fun aPersonSheetClosedWhileItLoadsStaysClosed() {
        vm.openPerson(boId)
        // Closing before the load answers; the late answer must not reopen the sheet.
        vm.closePerson()
        letAnswersLand()
        assertNull(vm.state.value.person)
    }

    @Test
    fun addEmailStepsRefuseABlankEmailAndUnmatchedPasswords() {
        vm.openAddEmail()
        // A string of only spaces counts as blank, and the error is read without waiting.
        vm.requestEmailOtp(" ")
        assertEquals("Enter an email.", vm.state.value.addEmailError)
        vm.requestEmailOtp("ana@example.com")
        runUntil { vm.state.value.addEmailStep == AddEmailStep.CODE }
        vm.verifyEmailOtp(backend.emailedCode("ana@example.com")!!)
        runUntil { vm.state.value.addEmailStep == AddEmailStep.PASSWORD }
        vm.setAccountPassword("newpass123", "newpass124")
        assertEquals("The two passwords do not match.", vm.state.value.addEmailError)
        // The mismatch is caught before any request, so Ana's backend record still has no
        // password.
        assertNull(backend.users.values.single { it.name == "Ana" }.password)
    }
}
