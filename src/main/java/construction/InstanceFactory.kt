/*
 * An object that produces an instance when createInstance is called.
 */
package construction

interface InstanceFactory {
    fun createInstance(): Any?
}
