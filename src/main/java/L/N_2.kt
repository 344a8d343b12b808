package L

import F.A0_2
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture

/** The camera repository: lock [a], cameras by id [b], cameras being released [c], the deinit future [d] and its completer [e]. */
class N_2 {
    val a = Any()
    val b = LinkedHashMap<String, E_2>()
    val c = HashSet<E_2>()
    var d: ListenableFuture<*>? = null
    var e: CallbackToFutureAdapter.Completer<Any?>? = null
}

interface E_2 {
    fun release(): ListenableFuture<*>
    fun i(): B_2?
}

interface B_2

fun interface b_2 : B_2 {
    fun g(ratio: Float)
}

fun interface i0_2 {
    fun acquireLatestImage(): A0_2?
}

interface h0_2 {
    fun c(i0: i0_2)
}
