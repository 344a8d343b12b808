package reflection

import java.lang.reflect.Constructor

object ReflectionSupport {
    val helper: ReflectionSupport get() = this

    /** `Declaring.Class.Name(ParamSimpleName, ...)` */
    fun describe(constructor: Constructor<*>): String =
        constructor.declaringClass.name + constructor.parameterTypes.joinToString(", ", "(", ")") { it.simpleName }
}
