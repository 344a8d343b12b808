/*
 * Formats a constructor as its class name and parameter simple names; a no-argument constructor of
 * a.B gives a.B().
 */
package reflection

import java.lang.reflect.Constructor

object ReflectionSupport {
    /** `Declaring.Class.Name(ParamSimpleName, ...)` */
    fun describe(constructor: Constructor<*>): String =
        constructor.declaringClass.name + constructor.parameterTypes.joinToString(", ", "(", ")") { it.simpleName }
}
