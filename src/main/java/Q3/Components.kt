/*
 * A component key is a type plus an optional qualifier and is compared by value as a data class;
 * alongside it sit the container and factory interfaces.
 */
package Q3

data class ComponentKey(val type: Class<*>, val qualifier: Class<*>?) {
    companion object {
        fun of(type: Class<*>) = ComponentKey(type, null)
    }
}

interface ComponentContainer

interface ComponentFactory {
    fun create(c: ComponentContainer): Any?
}
