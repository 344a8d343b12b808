package plugin.callbacks

import F.A0_2
import F.H0_2
import F.n0_2
import F.w0_2
import F.z_2
import L.B_2
import L.E_2
import L.N_2
import L.i0_2
import android.graphics.SurfaceTexture
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.SettableFuture
import io.flutter.view.TextureRegistry.SurfaceProducer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred

@RunWith(RobolectricTestRunner::class)
class CameraJobsTest {
    private class Image : A0_2 {
        var closed = false

        override fun close() {
            closed = true
        }
    }

    private class Camera(private val control: B_2? = null) : E_2 {
        val release = SettableFuture.create<Any?>()

        override fun release(): ListenableFuture<*> = release

        override fun i(): B_2? = control
    }

    private fun completer(): Pair<CallbackToFutureAdapter.Completer<Any?>, ListenableFuture<Any?>> {
        var completer: CallbackToFutureAdapter.Completer<Any?>? = null
        val future = CallbackToFutureAdapter.getFuture { completer = it }
        return completer!! to future
    }

    @Test
    fun analyzerHandsTheImageOn() {
        val image = Image()
        var received: A0_2? = null
        MultiCallback(0, C4.i_2 { received = it }).a(image)
        assertSame(image, received)
    }

    @Test
    fun imageListenerCountsForKind8AndDiscardsOtherwise() {
        val reader = i0_2 { null }
        val counted = object : n0_2() {
            var seen: Pair<Int, i0_2>? = null

            override fun f(reader: i0_2) {
                seen = Z to reader
            }
        }
        MultiCallback(8, counted).c(reader)
        assertEquals(1 to reader, counted.seen)

        val image = Image()
        val discarding = MultiCallback(3, a3.e_2())
        discarding.c { image }
        assertTrue(image.closed)
        discarding.c(reader)
        discarding.c { throw IllegalStateException("no image") }
    }

    @Test
    fun surfaceRequestGetsTheProducersSurfaceAndReleasesIt() {
        val released = CountDownLatch(1)
        val surface = object : Surface(SurfaceTexture(0)) {
            override fun release() = released.countDown()
        }
        val calls = mutableListOf<Any>()
        val producer = object : SurfaceProducer {
            override fun setCallback(callback: SurfaceProducer.Callback) {
                calls.add(callback)
            }

            override fun setSize(width: Int, height: Int) {
                calls.add(Size(width, height))
            }

            override val surface = surface
        }
        val request = H0_2(Size(640, 480))
        MultiCallback(C4.n_2(), producer).e(request)
        assertTrue(calls[0] is N1.f_2)
        assertEquals(Size(640, 480), calls[1])
        request.f()
        assertTrue(released.await(5, TimeUnit.SECONDS))
    }

    private class Rotation : OrientationEventListener(RuntimeEnvironment.getApplication()) {
        var disabled = false

        override fun onOrientationChanged(orientation: Int) {}

        override fun disable() {
            disabled = true
        }
    }

    @Test
    fun shutdownReleasesEveryCameraBeforeCompleting() {
        val stopped = mutableListOf<Any?>()
        val request = H0_2(Size(640, 480)).apply { a(Surface(SurfaceTexture(0)), MoreExecutors.directExecutor()) { stopped.add(it) } }
        val rotation = w0_2(Rotation()).apply { c[1] = 2; d = 90 }
        val repository = N_2()
        val cameras = listOf(Camera(), Camera())
        cameras.forEachIndexed { i, camera -> repository.b["$i"] = camera }
        val controller = z_2(request, lazyOf(rotation), repository, MoreExecutors.directExecutor())
        val (done, doneFuture) = completer()
        assertEquals("CameraX shutdownInternal", MultiCallback(6, controller).attachCompleter(done))
        assertEquals(1, stopped.size)
        assertTrue((rotation.b as Rotation).disabled)
        assertEquals(listOf(true, -1), listOf(rotation.c.isEmpty(), rotation.d))
        assertEquals(cameras.toSet(), repository.c)
        assertTrue(repository.b.isEmpty())

        val (again, againFuture) = completer()
        MultiCallback(6, controller).attachCompleter(again)
        cameras[0].release.set(null)
        assertFalse(doneFuture.isDone || againFuture.isDone)
        cameras[1].release.set(null)
        assertTrue(doneFuture.isDone && againFuture.isDone)
        assertNull(repository.d)
    }

    @Test
    fun shutdownWithoutCamerasCompletesAtOnce() {
        val rotation = lazy { w0_2(Rotation()) }
        val controller = z_2(H0_2(Size(1, 1)), rotation, N_2(), MoreExecutors.directExecutor())
        val done = CallbackToFutureAdapter.getFuture(MultiCallback(6, controller))
        assertTrue(done.isDone)
        assertFalse(rotation.isInitialized())
    }

    @Test
    fun resolversStoreOrForwardTheCompleter() {
        val repository = N_2()
        val stored = completer().first
        assertEquals("CameraRepository-deinit", MultiCallback(11, repository).attachCompleter(stored))
        assertSame(stored, repository.e)
        val future = V.k_2()
        assertEquals("SettableFuture hashCode: " + future.hashCode(), MultiCallback(16, future).attachCompleter(stored))
        assertSame(stored, future.o)
        val output = V.m_2()
        MultiCallback(17, output).attachCompleter(stored)
        assertSame(stored, output.v0)
    }

    @Test
    fun forwardedResultsKeepValueFailureAndCancellation() {
        val inputs = List(3) { SettableFuture.create<Any?>() }
        val copies = inputs.map { CallbackToFutureAdapter.getFuture(MultiCallback(14, it)) }
        inputs[0].set("v")
        inputs[1].setException(IOException())
        inputs[2].cancel(false)
        val deferreds = List(3) { CompletableDeferred<Any?>() }
        val awaited = deferreds.map { CallbackToFutureAdapter.getFuture(MultiCallback(9, it)) }
        deferreds[0].complete("v")
        deferreds[1].completeExceptionally(IOException())
        deferreds[2].cancel()
        for (futures in listOf(copies, awaited)) {
            assertEquals("v", futures[0].get())
            assertTrue(runCatching { futures[1].get() }.exceptionOrNull()!!.cause is IOException)
            assertTrue(futures[2].isCancelled)
        }
    }

    @Test
    fun setZoomNeedsABoundCamera() {
        var zoomed = 0f
        val owner = C4.t_2()
        val controller = z_2(H0_2(Size(1, 1)), lazyOf(w0_2(Rotation())), N_2(), MoreExecutors.directExecutor())
        owner.u0 = controller
        val zoom = MultiCallback(2, owner)
        assertFalse(zoom.setZoom(2f))
        controller.h = Camera()
        assertTrue(zoom.setZoom(2f))
        controller.h = Camera(L.b_2 { zoomed = it })
        assertTrue(zoom.setZoom(2f))
        assertEquals(2f, zoomed)
    }
}
