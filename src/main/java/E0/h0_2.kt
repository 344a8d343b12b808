package E0

import K6.F_2
import java.util.concurrent.CancellationException

/** Kind 4 completes completer [a] from the finished deferred [b]. */
class h0_2(val kind: Int, val a: Any?, val b: Any?) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        val completer = a as e0.h_2
        when (cause) {
            null -> completer.set((b as F_2).getCompleted())
            is CancellationException -> completer.setCancelled()
            else -> completer.setException(cause)
        }
    }
}
