/*
 * A single-method callback that receives any value and can be written as a Kotlin lambda.
 */
package callbacks

fun interface ValueCallback {
    fun invoke(value: Any?)
}
