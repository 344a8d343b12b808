package E0

import androidx.concurrent.futures.CallbackToFutureAdapter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi

/** Kind 4 completes completer [a] from the finished deferred [b]. */
class h0_2(val kind: Int, val a: Any?, val b: Any?) : (Throwable?) -> Unit {
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun invoke(cause: Throwable?) {
        val completer = a as CallbackToFutureAdapter.Completer<Any?>
        when (cause) {
            null -> completer.set((b as Deferred<*>).getCompleted())
            is CancellationException -> completer.setCancelled()
            else -> completer.setException(cause)
        }
    }
}
