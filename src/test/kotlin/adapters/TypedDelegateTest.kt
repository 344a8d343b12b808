/*
 * Tests how TypedDelegate's constructors and forwarding methods behave. Each test builds a
 * delegate from a numeric kind and/or a target, calls one method, and checks the effect on that
 * target. Delayed submenu work runs on Robolectric's paused main looper, so time is advanced by
 * hand with idleFor. The creation test calls awaitState with hand-built StartContinuation frames
 * and reads the shared AtomicValue state through target. The quirk test uses the global
 * QuirkRegistry and empties it again in a finally block.
 */
package adapters

import adhost.AdController
import android.os.Handler
import android.os.Looper
import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk
import atomics.AtomicValue
import camera.CameraConfig
import completion.PendingResult
import menu.CascadingPopup
import menu.MenuEntry
import menu.MenuModel
import menu.ShownMenuInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import quirks.QuirkRegistry
import sequencing.ConcurrentSequencer
import sequencing.CreationState
import sequencing.StartContinuation
import tasks.TaskChain
import tasks.TaskHolder
import tracking.TimingReporter
import tracking.TimingSession
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TypedDelegateTest {
    @Test
    fun getConfigReturnsTheConfig() {
        val config = CameraConfig()
        // assertSame shows that getConfig returns the exact instance given to the constructor.
        assertSame(config, TypedDelegate(config).getConfig())
    }

    @Test
    fun onEventSentCallsTheListenerOnlyWhenOneIsSet() {
        val controller = AdController()
        val delegate = TypedDelegate(4, controller)
        // With no listener set, this call must not throw and records nothing, so the later count
        // of 1 comes only from the second call.
        delegate.onEventSent("e", 1, "c", false)
        var calls = 0
        controller.adListener = adhost.AdListener { calls++ }
        delegate.onEventSent("e", 1, "c", false)
        assertEquals(1, calls)
    }

    @Test
    fun timingIsReportedOnTheWallClock() {
        val reports = mutableListOf<List<Any?>>()
        // The reporter appends each call's arguments in call order, so reports[0] holds the timing
        // call and reports[1] holds the elapsed call.
        val delegate = TypedDelegate(TimingSession(object : TimingReporter {
            override fun reportTiming(cardinality: Int, elapsed: Long, a: String?, b: String?, key: String?) {
                reports.add(listOf(cardinality, elapsed, a, b, key))
            }

            override fun reportElapsed(elapsed: Long, code: Int) {
                reports.add(listOf(elapsed, code))
            }
        }))
        // The start is 250 ms in the past, so every elapsed value must be at least 250; the 10_000
        // upper bound allows for a slow test run.
        val start = System.currentTimeMillis() - 250
        delegate.recordTiming(start, "key", 3)
        delegate.recordElapsed(start, 7)
        // Index 1, the elapsed time, changes from run to run and is left out; the rest shows the
        // cardinality 3 first, two null strings, and the key last.
        assertEquals(listOf(3, null, null, "key"), reports[0].filterIndexed { i, _ -> i != 1 })
        assertTrue(reports[0][1] as Long in 250L..10_000L)
        assertTrue(reports[1][0] as Long in 250L..10_000L)
        assertEquals(7, reports[1][1])
    }

    /**
     * Each menu records calls as strings, so the order of close and perform across the two menus
     * can be asserted.
     */
    private class Menu : MenuModel {
        val events = mutableListOf<String>()

        override fun close(closeAll: Boolean) {
            events.add("close $closeAll")
        }

        override fun performItemAction(item: MenuEntry?) {
            events.add("perform $item")
        }
    }

    @Test
    fun hoverSwitchesSubmenuAfterDelayUnlessCancelled() {
        val popup = CascadingPopup(Handler(Looper.getMainLooper()))
        val m0 = Menu()
        val m1 = Menu()
        // With m0 shown before m1, a switch scheduled for m0 closes m1 with closeAll false and
        // then performs the item on m0.
        popup.showingMenus.addAll(listOf(ShownMenuInfo(m0), ShownMenuInfo(m1)))
        val item = object : MenuEntry {
            override fun toString() = "item"
        }
        val delegate = TypedDelegate(20, popup)
        val looper = shadowOf(Looper.getMainLooper())
        delegate.scheduleNext(m0, item)
        // At 199 ms nothing has run and one more millisecond fires it, which pins the delay at
        // exactly 200 ms.
        looper.idleFor(Duration.ofMillis(199))
        assertEquals(emptyList<String>(), m0.events + m1.events)
        looper.idleFor(Duration.ofMillis(1))
        assertEquals(listOf("close false"), m1.events)
        assertEquals(listOf("perform item"), m0.events)

        delegate.scheduleNext(m0, item)
        // A full second later neither list has grown, so the cancelled m0 run, the run for m1 and
        // the run for a menu that was never shown produce no events.
        delegate.cancelCallbacks(m0, item)
        delegate.scheduleNext(m1, item)
        delegate.scheduleNext(Menu(), item)
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("perform item"), m0.events)
        assertEquals(listOf("close false"), m1.events)
    }

    @Test
    fun creationIsClaimedOnceThenMarkedCreated() {
        val delegate = TypedDelegate(ConcurrentSequencer())
        // target exposes the sequencer's AtomicValue, so the test can read the creation state
        // directly.
        val state = delegate.target as AtomicValue
        val frame = StartContinuation(delegate, StartContinuation(null, object : continuations.ResumeHandle {}))
        // The label is set again before each awaitState call; the first call returns Unit and
        // moves the state to CREATING.
        frame.label = 1 or Int.MIN_VALUE
        assertEquals(Unit, delegate.awaitState(frame))
        assertEquals(CreationState.CREATING, state.value)
        frame.label = 1 or Int.MIN_VALUE
        // A second claim while the state is already CREATING throws NullPointerException.
        assertThrows(NullPointerException::class.java) { delegate.awaitState(frame) }
        delegate.markCreated()
        assertEquals(CreationState.CREATED, state.value)

        val firstCall = TypedDelegate(ConcurrentSequencer())
        // A plain ResumeHandle instead of a StartContinuation frame also claims creation on the
        // first call.
        assertEquals(Unit, firstCall.awaitState(object : continuations.ResumeHandle {}))
        assertEquals(CreationState.CREATING, (firstCall.target as AtomicValue).value)

        val unclaimed = TypedDelegate(ConcurrentSequencer())
        // markCreated without an earlier claim throws, but the state is already CREATED
        // afterwards, so the write happens before the throw.
        assertThrows(NullPointerException::class.java) { unclaimed.markCreated() }
        assertEquals(CreationState.CREATED, (unclaimed.target as AtomicValue).value)
    }

    @Test
    fun onCompletedCompletesTheTask() {
        val task = l3.Task()
        // Only the task's completion is checked, not the value "x" passed to onCompleted.
        TypedDelegate(TaskChain(), PendingResult(TaskHolder(task))).onCompleted("x")
        assertTrue(task.isComplete)
    }

    @Test
    fun byteConstructorTakesTheQuirkOrALazySelf() {
        // For kind 14 with an empty registry, the target is null; a registered ExtraCroppingQuirk
        // becomes the target as the same instance.
        assertNull(TypedDelegate(14, 0.toByte()).target)
        val quirk = ExtraCroppingQuirk()
        QuirkRegistry.quirks.add(quirk)
        try {
            assertSame(quirk, TypedDelegate(14, 0.toByte()).target)
        } finally {
            // QuirkRegistry.quirks is static state, so it is cleared even if the assertion fails,
            // which keeps it from leaking into other tests.
            QuirkRegistry.quirks.clear()
        }
        val other = TypedDelegate(3, 0.toByte())
        // For kind 3 the target is a Lazy that yields the delegate itself.
        assertSame(other, (other.target as Lazy<*>).value)
    }
}
