package F

import L.E_2
import L.N_2
import L.i0_2
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import java.util.concurrent.Executor
import java.util.function.Consumer

/** The camera side of a controller: preview request [n], rotation holder [o], repository [a], and the bound camera [h]. */
class z_2(val n: H0_2, val o: Lazy<w0_2>, val a: N_2, val d: Executor) {
    var h: E_2? = null
}

class w0_2(val b: OrientationEventListener) {
    val a = Any()
    val c = HashMap<Any?, Any?>()
    var d = -1
}

/** A surface request of resolution [b]; [f] stops it and hands the surface to the listener. */
class H0_2(val b: Size) {
    private var surface: Surface? = null
    private var executor: Executor? = null
    private var listener: Consumer<Any?>? = null

    fun a(surface: Surface, executor: Executor, listener: Consumer<Any?>) {
        this.surface = surface
        this.executor = executor
        this.listener = listener
    }

    fun f() {
        val surface = surface
        val listener = listener ?: return
        executor!!.execute { listener.accept(surface) }
    }
}

interface A0_2 : AutoCloseable

interface q0_2 {
    fun a(a0: A0_2)
}

interface J_2 {
    fun e(request: H0_2)
}

abstract class n0_2 {
    val X = Any()
    var Z = 0

    abstract fun f(reader: i0_2)
}
