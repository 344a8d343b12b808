/*
 * Runs one of two completion steps, chosen by kind; any other kind does nothing. Kind 17 works on
 * CameraRepository's lock and its set of releasing cameras.
 */
package A

import L.CameraRepository
import androidx.concurrent.futures.CallbackToFutureAdapter

/** Kind 9 completes the completer [argument] with null; kind 17 ends the release of camera [argument] in repository [target]. */
class ShutdownStep(val kind: Int, val target: Any?, val argument: Any?) : Runnable {
    override fun run() {
        when (kind) {
            9 -> (argument as CallbackToFutureAdapter.Completer<Any?>).set(null)
            17 -> {
                val repository = target as CameraRepository
                synchronized(repository.lock) {
                    repository.releasingCameras.remove(argument)
                    // The deinit future completes only when the last releasing camera is removed.
                    // With two cameras releasing, it takes two kind-17 runs, and only the second
                    // one completes and clears it.
                    if (repository.releasingCameras.isEmpty()) {
                        repository.deinitCompleter?.set(null)
                        repository.deinitFuture = null
                        repository.deinitCompleter = null
                    }
                }
            }
        }
    }
}
