/*
 * A single-method callback that receives a reply value and can be written as a lambda.
 */
package P4

fun interface Reply {
    fun reply(reply: Any?)
}
