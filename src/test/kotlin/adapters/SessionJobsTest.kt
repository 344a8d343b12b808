/*
 * Checks session handling on an initialized MeasurementHost whose worker is the test thread,
 * driven through TypedDelegate around a SessionComponent. The tests cover session start, feature
 * rules, restarting only expired sessions, a disabled host, refused calls and consent codes.
 * Robolectric supplies working Bundle and Log classes.
 */
package adapters

import analytics.ConsentState
import analytics.MeasurementHost
import analytics.SessionComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SessionJobsTest {
    /**
     * JUnit creates a new instance for each test, so every test starts with a fresh host. The
     * worker is the test thread, so calls made from it pass the thread check.
     */
    private val host = MeasurementHost(Thread.currentThread()).apply { initialize() }
    private val delegate = TypedDelegate(SessionComponent(host).apply { initialized = true })

    @Test
    fun checkSessionStartsAnExpiredSessionInTheForeground() {
        // Session ids are in seconds, so the bounds are taken in seconds before and after the
        // call.
        val before = System.currentTimeMillis() / 1000
        delegate.checkSession()
        val sessionId = host.prefs.sessionId.get()
        assertTrue(sessionId in before..System.currentTimeMillis() / 1000)
        assertFalse(host.prefs.startNewSession.get())
        assertEquals(sessionId, host.recorder.userProperties["_sid"])
        val event = host.recorder.events.single()
        // The start event carries the same id as the _sid user property.
        assertEquals(listOf("_s", "auto", sessionId), listOf(event.name, event.origin, event.params.getLong("_sid")))
    }

    @Test
    fun storedFeatureRulesAreLoggedAsASecondEvent() {
        host.prefs.featureRules.set("rules")
        delegate.startSession(5_000, 7)
        val rules = host.recorder.events[1]
        assertEquals(listOf("_ssr", "rules"), listOf(rules.name, rules.params.getString("_ffr")))
    }

    @Test
    fun onSessionEventRestartsOnlyAnExpiredSession() {
        val id = host.identityStore().appInstanceId
        // With lastActivityTime still 0, 12,345,678 ms is past the 1,800,000 ms limit, so the
        // session restarts. It gets a new instance id and session id 12,345,678 / 1000 = 12,345.
        delegate.onSessionEvent(12_345_678, 0)
        assertNotEquals(id, host.identityStore().appInstanceId)
        assertEquals(12_345_678L, host.prefs.lastActivityTime.get())
        assertEquals(12_345L, host.prefs.sessionId.get())

        // This is only 54,322 ms later, so the session is still live: the activity time moves, but
        // no second event is logged.
        delegate.onSessionEvent(12_400_000, 0)
        assertEquals(12_400_000L, host.prefs.lastActivityTime.get())
        assertEquals(1, host.recorder.events.size)
    }

    @Test
    fun disabledHostWritesNothing() {
        host.enabled = false
        host.prefs.startNewSession.set(true)
        // startNewSession staying true shows the disabled host skipped even resetting that flag.
        delegate.startSession(5_000, 0)
        assertTrue(host.prefs.startNewSession.get())
        assertEquals(0L, host.prefs.lastActivityTime.get())
        assertTrue(host.recorder.events.isEmpty())
    }

    @Test
    fun uninitializedPartsAndOtherThreadsAreRefused() {
        val uninitialized = TypedDelegate(SessionComponent(host))
        assertThrows(IllegalStateException::class.java) { uninitialized.onSessionEvent(0, 0) }
        // This host never ran initialize, so its prefs, log and recorder flags are still down.
        val bareHost = TypedDelegate(SessionComponent(MeasurementHost(Thread.currentThread())).apply { initialized = true })
        assertThrows(IllegalStateException::class.java) { bareHost.checkSession() }
        var failure: Throwable? = null
        // join makes the failure written on the other thread visible here.
        thread { failure = runCatching { delegate.startSession(0, 0) }.exceptionOrNull() }.join()
        assertTrue(failure is IllegalStateException)
    }

    @Test
    fun fromConsentCodeMapsSingleCharacters() {
        val states = listOf("1", "0", null, "", "11").map { TypedDelegate.fromConsentCode(it) }
        assertEquals(setOf(2), states.map { it.kind }.toSet())
        assertEquals(
            listOf(ConsentState.GRANTED, ConsentState.DENIED, ConsentState.UNINITIALIZED, ConsentState.UNINITIALIZED, ConsentState.UNINITIALIZED),
            states.map { it.target },
        )
    }
}
