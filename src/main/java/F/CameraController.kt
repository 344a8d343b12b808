/*
 * Holds the camera-side state of a controller: a surface request, a rotation provider that is only
 * built when first used, the repository, an executor and the bound camera. SurfaceRequest stores
 * the surface, executor and listener together in provideSurface. stop then hands over whatever was
 * stored, so stop does nothing until provideSurface has run.
 */
package F

import L.CameraRepository
import L.Camera
import L.ImageReaderProxy
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import java.util.concurrent.Executor
import java.util.function.Consumer

/** The camera side of a controller: its surface request, rotation provider, repository and bound camera. */
class CameraController(
    val surfaceRequest: SurfaceRequest,
    val rotationProvider: Lazy<RotationProvider>,
    val repository: CameraRepository,
    val executor: Executor,
) {
    var camera: Camera? = null
}

class RotationProvider(val orientationListener: OrientationEventListener) {
    val lock = Any()
    val listeners = HashMap<Any?, Any?>()
    /**
     * Starts at -1 until something assigns a rotation.
     */
    var rotation = -1
}

/** A surface request of the given [resolution]; [stop] hands the surface to the listener. */
class SurfaceRequest(val resolution: Size) {
    private var surface: Surface? = null
    private var executor: Executor? = null
    private var listener: Consumer<Any?>? = null

    fun provideSurface(surface: Surface, executor: Executor, listener: Consumer<Any?>) {
        this.surface = surface
        this.executor = executor
        this.listener = listener
    }

    fun stop() {
        val surface = surface
        // With no listener stored, stop returns. When a listener is present, the executor is
        // non-null too, because provideSurface sets both at once.
        val listener = listener ?: return
        // The surface is read before posting, so the task hands over the value held at the moment
        // stop was called.
        executor!!.execute { listener.accept(surface) }
    }
}

interface ImageProxy : AutoCloseable

interface Analyzer {
    fun analyze(image: ImageProxy)
}

interface SurfaceProvider {
    fun onSurfaceRequested(request: SurfaceRequest)
}

abstract class CountingImageHandler {
    val lock = Any()
    var count = 0

    abstract fun handle(reader: ImageReaderProxy)
}
