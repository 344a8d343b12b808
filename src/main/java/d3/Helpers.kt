/*
 * Small helpers: a direct executor that runs tasks on the calling thread, log wrappers, a
 * main-thread check and reply wrapping.
 */
package d3

import android.os.Looper
import android.util.Log
import com.google.common.util.concurrent.MoreExecutors
import java.util.concurrent.Executor

object CameraExecutors {
    fun directExecutor(): Executor = MoreExecutors.directExecutor()
}

object Logger {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }
}

object Threads {
    /**
     * Throws IllegalStateException when called from any thread other than the main looper's.
     */
    fun checkMainThread() = check(Looper.getMainLooper().isCurrentThread) { "Not in application's main thread" }
}

object Replies {
    /**
     * Wraps the value in a one-element list, so 5 becomes [5].
     */
    fun wrapResult(x: Any?): List<Any?> = listOf(x)
}
