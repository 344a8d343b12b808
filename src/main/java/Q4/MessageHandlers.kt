/*
 * Interfaces for replying to messages and for handling incoming ones with a P4 reply callback.
 */
package Q4

interface ReplyHandler {
    fun reply(reply: Any?)
}

interface MessageHandler {
    fun onMessage(message: Any?, reply: P4.Reply)
}
