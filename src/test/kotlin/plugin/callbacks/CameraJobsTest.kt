/*
 * Tests MultiCallback, one class whose numeric kind picks which camera, image or future job each
 * interface method does. Small fakes record what happened: Image records close, TestCamera exposes
 * a release future that the test completes by hand, and Rotation records disable. completer()
 * pulls a Completer out of CallbackToFutureAdapter, so attachCompleter can be called directly and
 * its tag string checked. The shutdown tests complete the camera release futures one at a time to
 * show that completion waits for every camera.
 */
package plugin.callbacks

import F.CameraController
import F.CountingImageHandler
import F.ImageProxy
import F.RotationProvider
import F.SurfaceRequest
import L.Camera
import L.CameraControl
import L.CameraRepository
import L.ImageReaderProxy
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
    private class Image : ImageProxy {
        var closed = false

        override fun close() {
            closed = true
        }
    }

    private class TestCamera(private val control: CameraControl? = null) : Camera {
        val release = SettableFuture.create<Any?>()

        override fun release(): ListenableFuture<*> = release

        override fun cameraControl(): CameraControl? = control
    }

    /**
     * CallbackToFutureAdapter.getFuture runs the resolver at once on the calling thread, so
     * completer is set before the !! reads it.
     */
    private fun completer(): Pair<CallbackToFutureAdapter.Completer<Any?>, ListenableFuture<Any?>> {
        var completer: CallbackToFutureAdapter.Completer<Any?>? = null
        val future = CallbackToFutureAdapter.getFuture { completer = it }
        return completer!! to future
    }

    @Test
    fun analyzerHandsTheImageOn() {
        val image = Image()
        var received: ImageProxy? = null
        // The analyzer passes the same ImageProxy instance on, not a copy.
        MultiCallback(0, C4.ImageCallback { received = it }).analyze(image)
        assertSame(image, received)
    }

    @Test
    fun imageListenerCountsForKind8AndDiscardsOtherwise() {
        val reader = ImageReaderProxy { null }
        val counted = object : CountingImageHandler() {
            var seen: Pair<Int, ImageReaderProxy>? = null

            override fun handle(reader: ImageReaderProxy) {
                // handle records count as it is at call time, so seeing 1 means the count was
                // raised before handle ran.
                seen = count to reader
            }
        }
        MultiCallback(8, counted).onImageAvailable(reader)
        assertEquals(1 to reader, counted.seen)

        val image = Image()
        val discarding = MultiCallback(3, a3.CaptureNode())
        // For kind 3 the acquired image is closed, which discards it.
        discarding.onImageAvailable { image }
        assertTrue(image.closed)
        // A reader that yields null and a reader that throws IllegalStateException are both
        // absorbed, because no exception escapes either call.
        discarding.onImageAvailable(reader)
        discarding.onImageAvailable { throw IllegalStateException("no image") }
    }

    @Test
    fun surfaceRequestGetsTheProducersSurfaceAndReleasesIt() {
        val released = CountDownLatch(1)
        // release counts the latch down, so the test can wait for a release that may happen on
        // another thread.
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
        val request = SurfaceRequest(Size(640, 480))
        // The producer gets a callback first and then a size copied from the request's 640 by 480
        // resolution.
        MultiCallback(C4.ProducerOwner(), producer).onSurfaceRequested(request)
        assertTrue(calls[0] is N1.ProducerCallback)
        assertEquals(Size(640, 480), calls[1])
        // Stopping the request should release the producer's surface; the latch waits up to 5
        // seconds for it.
        request.stop()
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
        // A provided surface with a result listener lets the test check that shutdown reports
        // exactly one surface result.
        val request = SurfaceRequest(Size(640, 480)).apply { provideSurface(Surface(SurfaceTexture(0)), MoreExecutors.directExecutor()) { stopped.add(it) } }
        // Non-default listener and rotation values make the reset to an empty map and -1 visible.
        val rotation = RotationProvider(Rotation()).apply { listeners[1] = 2; this.rotation = 90 }
        val repository = CameraRepository()
        val cameras = listOf(TestCamera(), TestCamera())
        cameras.forEachIndexed { i, camera -> repository.cameras["$i"] = camera }
        val controller = CameraController(request, lazyOf(rotation), repository, MoreExecutors.directExecutor())
        val (done, doneFuture) = completer()
        // The returned string is the tag CallbackToFutureAdapter uses to describe the future.
        assertEquals("CameraX shutdownInternal", MultiCallback(6, controller).attachCompleter(done))
        assertEquals(1, stopped.size)
        assertTrue((rotation.orientationListener as Rotation).disabled)
        assertEquals(listOf(true, -1), listOf(rotation.listeners.isEmpty(), rotation.rotation))
        // Cameras move to releasingCameras and leave the cameras map at once, before any release
        // future completes.
        assertEquals(cameras.toSet(), repository.releasingCameras)
        assertTrue(repository.cameras.isEmpty())

        val (again, againFuture) = completer()
        // A second shutdown while releases are still pending attaches to the same work, so neither
        // future completes until both release futures are set.
        MultiCallback(6, controller).attachCompleter(again)
        cameras[0].release.set(null)
        assertFalse(doneFuture.isDone || againFuture.isDone)
        cameras[1].release.set(null)
        assertTrue(doneFuture.isDone && againFuture.isDone)
        // deinitFuture is cleared once every release has finished.
        assertNull(repository.deinitFuture)
    }

    @Test
    fun shutdownWithoutCamerasCompletesAtOnce() {
        val rotation = lazy { RotationProvider(Rotation()) }
        val controller = CameraController(SurfaceRequest(Size(1, 1)), rotation, CameraRepository(), MoreExecutors.directExecutor())
        // With no cameras the future is done immediately, and the lazy rotation provider is never
        // initialized.
        val done = CallbackToFutureAdapter.getFuture(MultiCallback(6, controller))
        assertTrue(done.isDone)
        assertFalse(rotation.isInitialized())
    }

    @Test
    fun resolversStoreOrForwardTheCompleter() {
        val repository = CameraRepository()
        val stored = completer().first
        // Kind 11 stores the completer as the repository's deinitCompleter, kind 16 stores it on
        // the holder and tags it with the holder's hash code, and kind 17 stores it as the
        // output's closeCompleter.
        assertEquals("CameraRepository-deinit", MultiCallback(11, repository).attachCompleter(stored))
        assertSame(stored, repository.deinitCompleter)
        val future = V.SettableFutureHolder()
        assertEquals("SettableFuture hashCode: " + future.hashCode(), MultiCallback(16, future).attachCompleter(stored))
        assertSame(stored, future.completer)
        val output = V.SurfaceOutput()
        MultiCallback(17, output).attachCompleter(stored)
        assertSame(stored, output.closeCompleter)
    }

    @Test
    fun forwardedResultsKeepValueFailureAndCancellation() {
        val inputs = List(3) { SettableFuture.create<Any?>() }
        // Kind 14 copies a SettableFuture's outcome and kind 9 copies a CompletableDeferred's
        // outcome; each has one input set, one failed and one cancelled.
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
            // Future.get wraps a failure in ExecutionException, so the original IOException is
            // checked as its cause.
            assertTrue(runCatching { futures[1].get() }.exceptionOrNull()!!.cause is IOException)
            assertTrue(futures[2].isCancelled)
        }
    }

    @Test
    fun setZoomNeedsABoundCamera() {
        var zoomed = 0f
        val owner = C4.ControllerOwner()
        val controller = CameraController(SurfaceRequest(Size(1, 1)), lazyOf(RotationProvider(Rotation())), CameraRepository(), MoreExecutors.directExecutor())
        owner.controller = controller
        val zoom = MultiCallback(2, owner)
        // setZoom fails with no bound camera and succeeds once a camera is bound, even one whose
        // control is null; with a ZoomControl the ratio 2f reaches it.
        assertFalse(zoom.setZoom(2f))
        controller.camera = TestCamera()
        assertTrue(zoom.setZoom(2f))
        controller.camera = TestCamera(L.ZoomControl { zoomed = it })
        assertTrue(zoom.setZoom(2f))
        assertEquals(2f, zoomed)
    }
}
