/*
 * Turns calls on a dynamic Consumer proxy into ValueCallback calls, and undoes a listener
 * registration by calling a remove method through reflection.
 */
package windowlayout

import callbacks.ValueCallback
import classrefs.ClassReference
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

/** Answers the calls on a Consumer proxy: accept reaches the callback with the value cast to [clazz]. */
class ConsumerProxyHandler(val clazz: ClassReference, val callback: ValueCallback) : InvocationHandler {
    /**
     * cast throws ClassCastException when the value is not of clazz's type and lets null through.
     * equals is identity, so a list's remove finds exactly the proxy that was added. hashCode goes
     * through the callback, which keeps it stable for that proxy.
     */
    override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? =
        when (method.name) {
            "accept" -> callback.invoke(clazz.jClass.cast(args!![0]))
            "equals" -> proxy === args!![0]
            "hashCode" -> callback.hashCode()
            "toString" -> callback.toString()
            else -> throw UnsupportedOperationException("Unexpected method call: $method")
        }
}

class ListenerSubscription(val removeMethod: Method, val component: Any, val listener: Any) {
    fun dispose() {
        // component and listener must be the same objects that were used when registering.
        removeMethod.invoke(component, listener)
    }
}
