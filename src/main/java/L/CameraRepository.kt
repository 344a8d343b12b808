/*
 * Keeps cameras by id and the set of cameras still releasing. ShutdownStep kind 17 removes each
 * finished camera under the lock and completes deinitCompleter once the set is empty. Camera
 * exposes release and an optional control.
 */
package L

import F.ImageProxy
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture

/** The cameras by id, the cameras being released, and the deinit future with its completer, all guarded by [lock]. */
class CameraRepository {
    val lock = Any()
    /**
     * A LinkedHashMap keeps cameras in the order they were inserted.
     */
    val cameras = LinkedHashMap<String, Camera>()
    val releasingCameras = HashSet<Camera>()
    var deinitFuture: ListenableFuture<*>? = null
    var deinitCompleter: CallbackToFutureAdapter.Completer<Any?>? = null
}

interface Camera {
    fun release(): ListenableFuture<*>
    fun cameraControl(): CameraControl?
}

interface CameraControl

fun interface ZoomControl : CameraControl {
    fun setZoomRatio(ratio: Float)
}

fun interface ImageReaderProxy {
    fun acquireLatestImage(): ImageProxy?
}

interface OnImageAvailableListener {
    fun onImageAvailable(reader: ImageReaderProxy)
}
