/*
 * Makes AtomicValue instances, and rethrows the failure held in a Kotlin Result. Any other object,
 * or a successful Result, passes through without effect.
 */
package runtime

import atomics.AtomicValue

object AtomicFactory {
    fun atomicOf(value: Any?): AtomicValue = AtomicValue(value)
}

object ResultChecks {
    fun throwIfFailure(result: Any?) {
        if (result is Result<*>) {
            result.getOrThrow()
        }
    }
}
