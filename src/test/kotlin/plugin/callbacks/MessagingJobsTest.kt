/*
 * Tests the MultiCallback kinds used for messaging. These are a channel message handler that
 * replies with a wrapped result, building a component from a container, forwarding success and
 * failure, key event replies, and Pigeon replies that log only on failure. Log output is read by
 * tag from Robolectric's ShadowLog, and it builds up within a test, so counts are cumulative. The
 * reply helper turns a single handler into the reply list the channel would receive.
 */
package plugin.callbacks

import android.content.Context
import com.google.common.util.concurrent.MoreExecutors
import com.google.mlkit.vision.barcode.BarcodeScanner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class MessagingJobsTest {
    /**
     * Sends one message whose argument list is [7L] and returns the single reply, cast to a list.
     */
    private fun reply(api: a5.d_2): List<*> {
        var output: Any? = null
        MultiCallback(0, a5.ProxyApi(a5.Registrar(null, api))).onMessage(listOf(7L), P4.Reply { output = it })
        return output as List<*>
    }

    @Test
    fun messageHandlerRepliesOnceWithSuccessOrError() {
        var call: Pair<Long, a5.q_2>? = null
        // A handler that returns normally produces the reply listOf(null), and it receives the id
        // 7L.
        assertEquals(listOf(null), reply { id, callback -> call = id to callback })
        assertEquals(7L, call!!.first)
        // A ChannelError's code, message and details become the three reply entries unchanged.
        assertEquals(listOf("c", "m", "d"), reply { _, _ -> throw a5.ChannelError("c", "m", "d") })
        // Any other exception replies with its simple class name, its toString, and a detail
        // string that begins with the cause and the stack trace.
        val error = reply { _, _ -> throw IllegalStateException("bad") }
        assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: bad"), error.take(2))
        assertTrue((error[2] as String).startsWith("Cause: null, Stacktrace: java.lang.IllegalStateException: bad"))
    }

    @Test
    fun createBuildsTheComponentFromTheContainer() {
        // Kind 15 ignores the container and returns the value it holds.
        assertSame("kept", MultiCallback(15, "kept").create(B.MapContainer(emptyMap())))
        val context = RuntimeEnvironment.getApplication()
        val executor = MoreExecutors.directExecutor()
        val userAgent = object : f4.UserAgentSource {}
        val consumers = setOf<Any?>(object : Y3.d_2 {}, object : Y3.d_2 {})
        // The executor is registered under this qualified key, so kind 3 must look it up by the
        // key it holds, not by Executor alone.
        val key = Q3.ComponentKey(Executor::class.java, Annotation::class.java)
        val container = B.MapContainer(
            mapOf(
                Q3.ComponentKey.of(Context::class.java) to setOf(context),
                Q3.ComponentKey.of(L3.App::class.java) to setOf(L3.App("app")),
                Q3.ComponentKey.of(Y3.d_2::class.java) to consumers,
                Q3.ComponentKey.of(f4.UserAgentSource::class.java) to setOf(userAgent),
                key to setOf(executor),
            ),
        )
        val built = MultiCallback(3, key).create(container) as Y3.c_2
        assertEquals(listOf(context, "app", consumers, executor), listOf(built.context, built.persistenceKey, built.consumers, built.executor))
        // userAgentProvider hands back the registered UserAgentSource instance.
        assertSame(userAgent, built.userAgentProvider())
    }

    @Test
    fun successHandsOnByKind() {
        val seen = mutableListOf<Any?>()
        MultiCallback(1, C4.SuccessCallback { seen.add("f $it") }).onSuccess(1)
        MultiCallback(2, B.ResultCallback { seen.add("n $it") }).onSuccess(2)
        assertEquals(listOf("f 1", "n 2"), seen)
    }

    @Test
    fun keyEventReplyTellsWhetherItWasHandled() {
        val handled = mutableListOf<Boolean>()
        val reply = MultiCallback(12, MultiCallback(0, C4.KeyEventResponder { handled.add(it) }))
        // Only a JSON reply with handled true counts as handled; a missing field and a null reply
        // both give false, and exactly one of the three replies writes a log.
        listOf(JSONObject("{\"handled\":true}"), JSONObject("{}"), null).forEach { reply.reply(it) }
        assertEquals(listOf(true, false, false), handled)
        assertEquals(1, ShadowLog.getLogsForTag("KeyEventChannel").size)
    }

    private fun logs() = ShadowLog.getLogsForTag("PigeonProxyApiRegistrar").map { it.msg }

    @Test
    fun removeStrongReferenceLogsErrorsOnly() {
        val reply = MultiCallback(21, Y3.ReferenceHolder(5))
        // An error list and a reply that is not a list each log the identifier 5, while
        // listOf(null) is a success and logs nothing.
        reply.reply(listOf("c", "m", "d"))
        reply.reply(listOf(null))
        reply.reply("not a list")
        assertEquals(List(2) { "Failed to remove Dart strong reference with identifier: 5" }, logs())
    }

    @Test
    fun newInstanceRepliesReportErrorsWithTheirTypeName() {
        val names = listOf("AndroidMessage", "Certificate", "ClientCertRequest", "ConsoleMessage", "CookieManager", "CustomViewCallback", "FileChooserParams")
        names.forEachIndexed { i, name ->
            val reply = MultiCallback(22 + i, a5.Registrar("instance", null))
            reply.reply(listOf("c", "m", "d"))
            reply.reply(listOf(null))
            reply.reply("not a list")
            val logged = logs().takeLast(2)
            // The logs build up across iterations, so after each kind there are two more entries.
            assertEquals(2 * (i + 1), logs().size)
            assertTrue(logged.all { it.contains("$name: instance") })
            // The second log, from the reply that is not a list, names the Pigeon channel for that
            // type's pigeon_newInstance.
            assertTrue(logged[1].contains("Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.$name.pigeon_newInstance'"))
        }
    }

    @Test
    fun taskCompletionClosesTheScanner() {
        var closed = false
        // The scanner is closed when the task completes, whatever its result.
        MultiCallback(0, BarcodeScanner { closed = true }).onComplete(l3.Task())
        assertTrue(closed)
    }

    @Test
    fun onFailureHandsOnTheMessageOrTheException() {
        val messages = mutableListOf<String>()
        val callback = MultiCallback(5, C4.ErrorCallback { messages.add(it) })
        callback.onFailure(Exception("boom"))
        // An exception with no message is passed on as its toString, which here is just the class
        // name.
        callback.onFailure(IllegalStateException())
        assertEquals(listOf("boom", "java.lang.IllegalStateException"), messages)
    }
}
