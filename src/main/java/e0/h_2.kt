package e0

import com.google.common.util.concurrent.SettableFuture

/** Completes the future it was made for. */
class h_2(val future: SettableFuture<Any?>) {
    fun set(value: Any?) = future.set(value)

    fun setException(t: Throwable) = future.setException(t)

    fun setCancelled() = future.cancel(false)
}

interface i_2 {
    fun j(e: h_2): Any?
}
