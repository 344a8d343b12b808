package d3

import android.os.Looper
import android.util.Log
import com.google.common.util.concurrent.MoreExecutors
import java.util.concurrent.Executor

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
