/*
 * Holds channel error data as a Throwable, plus registrar and proxy API holders that link an
 * instance and an api to further wrappers.
 */
package a5

/** An error reply: its code, message and details. */
class ChannelError(val code: String, override val message: String, val details: Any?) : Throwable(message)

/** A registrar holding an instance and an api. */
class Registrar(val instance: Any?, val api: Any?)

class ProxyApi(val registrar: Registrar)

class q_2(val owner: ProxyApi)

fun interface d_2 {
    fun a(id: Long, callback: q_2)
}
