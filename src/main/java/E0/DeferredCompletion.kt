/*
 * Turns the cause passed to a coroutine completion handler into the outcome of a
 * CallbackToFutureAdapter completer.
 */
package E0

import androidx.concurrent.futures.CallbackToFutureAdapter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi

/** Kind 4 completes [completer] from the finished [deferred]. */
class DeferredCompletion(val kind: Int, val completer: Any?, val deferred: Any?) : (Throwable?) -> Unit {
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun invoke(cause: Throwable?) {
        val completer = completer as CallbackToFutureAdapter.Completer<Any?>
        // A null cause means normal completion, and getCompleted returns the value only because
        // the deferred has already finished; it throws otherwise. A CancellationException cancels
        // the future, and any other cause fails it.
        when (cause) {
            null -> completer.set((deferred as Deferred<*>).getCompleted())
            is CancellationException -> completer.setCancelled()
            else -> completer.setException(cause)
        }
    }
}
