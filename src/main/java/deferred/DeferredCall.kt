/*
 * A no-argument function object that returns its owner on every call; the kind does not change the
 * result.
 */
package deferred

/** Kind 9 hands back its owner. */
class DeferredCall(val kind: Int, val owner: Any?) : () -> Any? {
    override fun invoke(): Any? = owner
}
