/*
 * Holds small callback interfaces and owner holders for camera surfaces and images.
 * SurfaceReleaser is a Consumer that releases the Surface it holds and ignores the value it is
 * given.
 */
package C4

import F.CameraController
import F.ImageProxy
import android.view.Surface
import java.util.function.Consumer

/** Kind 0 releases the surface it holds. */
class SurfaceReleaser(val kind: Int, val value: Any?) : Consumer<Any?> {
    override fun accept(x: Any?) {
        // Any kind other than 0 makes accept a no-op.
        if (kind == 0) {
            (value as Surface).release()
        }
    }
}

fun interface ImageCallback {
    fun onImage(image: ImageProxy)
}

fun interface SuccessCallback {
    fun invoke(o: Any?)
}

fun interface KeyEventResponder {
    fun onResponse(handled: Boolean)
}

fun interface ErrorCallback {
    fun invoke(message: String)
}

class ProducerOwner

class ControllerOwner {
    var controller: CameraController? = null
}

class NoCameraException : Exception()
