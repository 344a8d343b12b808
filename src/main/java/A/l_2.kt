package A

import L.N_2
import android.util.Log
import androidx.concurrent.futures.CallbackToFutureAdapter

/** Kind 9 completes completer [b] with null; kind 17 ends the release of camera [b] in repository [a]. */
class l_2(val kind: Int, val a: Any?, val b: Any?) : Runnable {
    override fun run() {
        when (kind) {
            9 -> (b as CallbackToFutureAdapter.Completer<Any?>).set(null)
            17 -> {
                val repository = a as N_2
                synchronized(repository.a) {
                    repository.c.remove(b)
                    if (repository.c.isEmpty()) {
                        repository.e?.set(null)
                        repository.d = null
                        repository.e = null
                    }
                }
            }
        }
    }
}

object g {
    fun q(exception: Throwable, typeName: String, instance: Any?) {
        Log.e("PigeonProxyApiRegistrar", "Failed to create new Dart proxy instance of $typeName: $instance. $exception")
    }

    fun t(code: String, message: String, details: String?, typeName: String, instance: Any?) =
        q(a5.a_2(code, message, details), typeName, instance)
}
