/*
 * Forwards the outcome of a ListenableFuture into a CallbackToFutureAdapter completer once the
 * future finishes. Also keeps one shared future that is already complete with null.
 */
package Q

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor

object FutureForwarding {
    /** When [input] finishes, its value, failure or cancellation goes to [completer], on [executor]. */
    fun propagate(propagateCancel: Boolean, input: ListenableFuture<*>, completer: CallbackToFutureAdapter.Completer<Any?>, executor: Executor) {
        input.addListener({
            try {
                // Futures.getDone does not block, because the listener only runs after input is
                // done. It throws ExecutionException when the future failed and
                // CancellationException when it was cancelled.
                completer.set(Futures.getDone(input))
            } catch (e: ExecutionException) {
                // The completer gets the original failure, not the ExecutionException that wraps
                // it.
                completer.setException(e.cause!!)
            } catch (e: CancellationException) {
                completer.setCancelled()
            }
        }, executor)
    }
}

object CompletedFutures {
    val nullFuture: ListenableFuture<*> = Futures.immediateFuture(null)
}
