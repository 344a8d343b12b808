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
    private fun reply(api: a5.d_2): List<*> {
        var output: Any? = null
        MultiCallback(0, a5.r_2(a5.g(null, api))).b(listOf(7L), P4.i_2 { output = it })
        return output as List<*>
    }

    @Test
    fun messageHandlerRepliesOnceWithSuccessOrError() {
        var call: Pair<Long, a5.q_2>? = null
        assertEquals(listOf(null), reply { id, callback -> call = id to callback })
        assertEquals(7L, call!!.first)
        assertEquals(listOf("c", "m", "d"), reply { _, _ -> throw a5.a_2("c", "m", "d") })
        val error = reply { _, _ -> throw IllegalStateException("bad") }
        assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: bad"), error.take(2))
        assertTrue((error[2] as String).startsWith("Cause: null, Stacktrace: java.lang.IllegalStateException: bad"))
    }

    @Test
    fun createBuildsTheComponentFromTheContainer() {
        assertSame("kept", MultiCallback(15, "kept").create(B.q_2(emptyMap())))
        val context = RuntimeEnvironment.getApplication()
        val executor = MoreExecutors.directExecutor()
        val userAgent = object : f4.b_2 {}
        val consumers = setOf<Any?>(object : Y3.d_2 {}, object : Y3.d_2 {})
        val key = Q3.t_2(Executor::class.java, Annotation::class.java)
        val container = B.q_2(
            mapOf(
                Q3.t_2.a(Context::class.java) to setOf(context),
                Q3.t_2.a(L3.g::class.java) to setOf(L3.g("app")),
                Q3.t_2.a(Y3.d_2::class.java) to consumers,
                Q3.t_2.a(f4.b_2::class.java) to setOf(userAgent),
                key to setOf(executor),
            ),
        )
        val built = MultiCallback(3, key).create(container) as Y3.c_2
        assertEquals(listOf(context, "app", consumers, executor), listOf(built.context, built.persistenceKey, built.consumers, built.executor))
        assertSame(userAgent, built.userAgentProvider())
    }

    @Test
    fun dHandsOnByKind() {
        val seen = mutableListOf<Any?>()
        MultiCallback(1, C4.f_2 { seen.add("f $it") }).d(1)
        MultiCallback(2, B.n_2 { seen.add("n $it") }).d(2)
        assertEquals(listOf("f 1", "n 2"), seen)
    }

    @Test
    fun keyEventReplyTellsWhetherItWasHandled() {
        val handled = mutableListOf<Boolean>()
        val reply = MultiCallback(12, MultiCallback(0, C4.u_2 { handled.add(it) }))
        listOf(JSONObject("{\"handled\":true}"), JSONObject("{}"), null).forEach { reply.k(it) }
        assertEquals(listOf(true, false, false), handled)
        assertEquals(1, ShadowLog.getLogsForTag("KeyEventChannel").size)
    }

    private fun logs() = ShadowLog.getLogsForTag("PigeonProxyApiRegistrar").map { it.msg }

    @Test
    fun removeStrongReferenceLogsErrorsOnly() {
        val reply = MultiCallback(21, Y3.h_2(5))
        reply.k(listOf("c", "m", "d"))
        reply.k(listOf(null))
        reply.k("not a list")
        assertEquals(List(2) { "Failed to remove Dart strong reference with identifier: 5" }, logs())
    }

    @Test
    fun newInstanceRepliesReportErrorsWithTheirTypeName() {
        val names = listOf("AndroidMessage", "Certificate", "ClientCertRequest", "ConsoleMessage", "CookieManager", "CustomViewCallback", "FileChooserParams")
        names.forEachIndexed { i, name ->
            val reply = MultiCallback(22 + i, a5.g("instance", null))
            reply.k(listOf("c", "m", "d"))
            reply.k(listOf(null))
            reply.k("not a list")
            val logged = logs().takeLast(2)
            assertEquals(2 * (i + 1), logs().size)
            assertTrue(logged.all { it.contains("$name: instance") })
            assertTrue(logged[1].contains("Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.$name.pigeon_newInstance'"))
        }
    }

    @Test
    fun taskCompletionClosesTheScanner() {
        var closed = false
        MultiCallback(0, BarcodeScanner { closed = true }).onComplete(l3.j_2())
        assertTrue(closed)
    }

    @Test
    fun onFailureHandsOnTheMessageOrTheException() {
        val messages = mutableListOf<String>()
        val callback = MultiCallback(5, C4.q_2 { messages.add(it) })
        callback.onFailure(Exception("boom"))
        callback.onFailure(IllegalStateException())
        assertEquals(listOf("boom", "java.lang.IllegalStateException"), messages)
    }
}
