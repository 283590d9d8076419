/*
 * Robolectric tests of the repositories and the HTTP layer against the test portal. Before each
 * test the portal is set to answer normally and a demo login runs. The tests cover telling login
 * failures apart, a single new login when a session expires, and a request for manual login when
 * stored credentials are rejected. They also cover loading devices, decoding JSON and XML
 * services, clearing a loading state on cancel, and the issue state for server and network
 * failures. logins counts the portal requests that carry authorising=1, so a test can see how many
 * logins a call caused.
 */
package lv.caldevan

import io.reactivex.Flowable
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import lv.caldevan.core.LoadingTracker
import lv.caldevan.core.cgps.BatteryLevel
import lv.caldevan.core.trackLoadingUntilFirst
import lv.caldevan.core.cgps.SensorType
import lv.caldevan.networking.HttpApi
import lv.caldevan.networking.StoredCredentials
import lv.caldevan.repositories.RepositoryManager
import lv.caldevan.repositories.history.DataLossPart
import lv.caldevan.repositories.history.DrivePart
import lv.caldevan.repositories.history.StoppingPart
import lv.caldevan.repositories.user.BadCredsException
import lv.caldevan.repositories.user.ExpiredPassException
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.LocalDate
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * The portal is shared across tests, so setUp resets its failing flag before each one.
     */
    private val portal = TestPortal.portal
    private lateinit var repositories: RepositoryManager
    private lateinit var api: HttpApi

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        repositories = RepositoryManager.getInstance(app)
        api = HttpApi.getInstance(app)
        portal.failing = false
        repositories.login("demo", "demo123").blockingAwait()
    }

    private fun logins() = portal.requests.count { "authorising=1" in it }

    @Test
    fun loginTellsWrongAndExpiredPasswordsApart() {
        assertEquals(StoredCredentials("demo", "demo123"), api.credentials)
        // On a Completable, blockingGet returns the error it ended with, or null, so the type of
        // each failure can be checked.
        assertTrue(repositories.login("demo", "nope").blockingGet() is BadCredsException)
        assertTrue(repositories.login("olduser", "old123").blockingGet() is ExpiredPassException)
    }

    @Test
    fun expiredSessionLogsInOnceAndRepeatsTheCall() {
        portal.expireSessions()
        val before = logins()
        val config = api.clientConfigService.getClientConfig().blockingGet()
        assertEquals("Demo Fleet", config.company_name)
        // Exactly one more login: the call hit the expired session, logged in with the stored
        // credentials, and ran again.
        assertEquals(before + 1, logins())
    }

    @Test
    fun rejectedStoredCredentialsAskForManualLogin() {
        // Subscribed before the stored password is changed, so a request made afterwards is
        // recorded.
        val manual = api.isManualLoginRequired().test()
        api.credentials = StoredCredentials("demo", "changed")
        portal.expireSessions()
        val error = api.carsService.getPositions().test().awaitDone(30, TimeUnit.SECONDS).errors()
        // The rejected login ends the call with a single error instead of retrying again.
        assertEquals(1, error.size)
        manual.assertValueCount(1)
        // a 403 without stored credentials is not retried with a login either
        portal.expireSessions()
        api.credentials = null
        val before = logins()
        assertTrue(api.carsService.getPositions().test().awaitDone(30, TimeUnit.SECONDS).errors().isNotEmpty())
        assertEquals(before, logins())
    }

    @Test
    fun devicesReloadFromThePortalIntoTheDatabase() {
        val devices = repositories.devicesRepository.getAll().filter { it.isNotEmpty() }.blockingFirst()
        assertEquals(listOf("AB-2001", "AB-2002", "CG-101", "CG-102"), devices.map { it.regNo }.sorted())
        val van = devices.first { it.regNo == "CG-101" }
        assertTrue(van.isCheckGps && van.isOn)
        assertEquals(BatteryLevel.FULL, van.battery)
        assertEquals(SensorType.GPS, van.position?.sensorType)
        assertEquals(24.2, devices.first { it.regNo == "AB-2001" }.voltage!!, 0.001)
        assertEquals("Blue van", repositories.devicesRepository.get("CG-101").blockingFirst().name)
    }

    @Test
    fun jsonAndXmlServicesDecode() {
        val today = LocalDate.now()
        val history = repositories.historyRepository.getHistory("CG-101", today.minusDays(1), today).blockingGet()
        val types = history.flatMap { it.positions }.map { it.type }.toSet()
        assertEquals(setOf(SensorType.GPS, SensorType.UNWIRED), types)
        val route = repositories.historyRepository.getRoute("AB-2001", today.minusDays(1), today).blockingGet()
        assertEquals(listOf(StoppingPart::class, DrivePart::class, DataLossPart::class, DrivePart::class, StoppingPart::class),
            route.map { it::class })
        assertEquals(4, repositories.historyRepository.getPath("AB-2001", today.minusDays(1), today).blockingGet().size)
    }

    @Test
    fun cancellingALoadBeforeItsFirstItemEndsItsLoadingState() {
        // Disposing before any item arrives must still set the loading flag back to false.
        Flowable.never<Int>().trackLoadingUntilFirst("test.load").subscribe().dispose()
        assertEquals(false, LoadingTracker.getLoading("test.load").blockingFirst())
    }

    @Test
    fun serverAndNetworkTroubleSetTheIssue() {
        val issues = api.isIssue().test()
        portal.failing = true
        assertTrue(api.clientConfigService.getClientConfig().test().awaitDone(30, TimeUnit.SECONDS)
            .errors().single() is HttpException)
        portal.failing = false
        api.clientConfigService.getClientConfig().blockingGet()
        // Port 0 picks a free port. Closing the socket leaves nothing listening there, so the
        // request fails to connect.
        val closedPort = ServerSocket(0).use { it.localPort }
        // runCatching swallows the expected connection failure; only its effect on the issue state
        // is checked.
        runCatching { api.httpClient.newCall(Request.Builder().url("http://127.0.0.1:$closedPort/").build()).execute() }
        // Drops repeats of the previous value, so SERVER, SERVER, NONE becomes SERVER, NONE and
        // only changes remain.
        val changes = issues.values().fold(listOf<HttpApi.Issue>()) { seen, issue -> if (seen.lastOrNull() == issue) seen else seen + issue }
        // takeLast(3) ignores any values emitted before this test's failures.
        assertEquals(listOf(HttpApi.Issue.SERVER, HttpApi.Issue.NONE, HttpApi.Issue.NETWORK), changes.takeLast(3))
    }
}
