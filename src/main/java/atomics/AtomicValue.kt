/*
 * Wraps a volatile reference that can be swapped atomically through one shared field updater.
 * compareAndSet succeeds only if value is still the very same object as expect.
 */
package atomics

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class AtomicValue(@Volatile @JvmField var value: Any?) {
    fun compareAndSet(expect: Any?, update: Any?): Boolean = valueUpdater.compareAndSet(this, expect, update)

    companion object {
        // The updater needs a volatile field named value; renaming or changing that field makes
        // creating the updater fail when the class loads.
        val valueUpdater: AtomicReferenceFieldUpdater<AtomicValue, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(AtomicValue::class.java, Any::class.java, "value")
    }
}
