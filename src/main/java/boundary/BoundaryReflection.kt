/*
 * Turns an invocation handler into a dynamic proxy that implements the given interface; a null
 * handler gives null.
 */
package boundary

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

object BoundaryReflection {
    fun castTo(cls: Class<*>, handler: InvocationHandler?): Any? =
        handler?.let { Proxy.newProxyInstance(cls.classLoader, arrayOf(cls), it) }
}
