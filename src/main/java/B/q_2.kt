package B

import Q3.c_2
import Q3.t_2

/** A component container over the objects registered under each key. */
class q_2(val registered: Map<t_2, Set<Any?>>) : c_2 {
    fun a(cls: Class<*>): Any? = h(t_2.a(cls))

    fun h(key: t_2): Any? = registered[key]?.firstOrNull()

    fun d(key: t_2): Set<Any?> = registered[key].orEmpty()

    fun p(cls: Class<*>): () -> Any? = { a(cls) }
}

fun interface n_2 {
    fun invoke(o: Any?)
}
