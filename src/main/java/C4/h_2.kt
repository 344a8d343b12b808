package C4

import F.A0_2
import F.z_2
import android.view.Surface
import java.util.function.Consumer

/** Kind 0 releases the surface it holds. */
class h_2(val kind: Int, val value: Any?) : Consumer<Any?> {
    override fun accept(x: Any?) {
        if (kind == 0) {
            (value as Surface).release()
        }
    }
}

fun interface i_2 {
    fun a(image: A0_2)
}

fun interface f_2 {
    fun invoke(o: Any?)
}

fun interface u_2 {
    fun d(handled: Boolean)
}

fun interface q_2 {
    fun invoke(message: String)
}

class n_2

class t_2 {
    var u0: z_2? = null
}

class A_2 : Exception()
