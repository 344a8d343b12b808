package d3

import android.os.Looper
import android.util.Log
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.google.common.util.concurrent.SettableFuture
import java.util.concurrent.Executor

object H6_2 {
    /** A new future that [resolver] completes; a throw from the resolver fails it. */
    fun a(resolver: e0.i_2): ListenableFuture<Any?> {
        val future = SettableFuture.create<Any?>()
        try {
            resolver.j(e0.h_2(future))
        } catch (t: Throwable) {
            future.setException(t)
        }
        return future
    }
}

object T4_2 {
    fun a(): Executor = MoreExecutors.directExecutor()
}

object Q_2 {
    fun a(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun k(tag: String, msg: String) {
        Log.w(tag, msg)
    }
}

object J4_2 {
    fun a() = check(Looper.getMainLooper().isCurrentThread) { "Not in application's main thread" }
}

object V6 {
    fun b(x: Any?): List<Any?> = listOf(x)
}

object E6_2 {
    fun a(t: Throwable): Any = Result.failure<Any?>(t)
}
