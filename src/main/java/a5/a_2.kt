package a5

/** An error reply: code [X], message [Y], details [Z]. */
class a_2(val X: String, val Y: String, val Z: Any?) : Throwable(Y)

/** A registrar holding instance [Y] and api [Z]. */
class g(val Y: Any?, val Z: Any?)

class r_2(val a: g)

class q_2(val owner: r_2)

fun interface d_2 {
    fun a(id: Long, callback: q_2)
}
