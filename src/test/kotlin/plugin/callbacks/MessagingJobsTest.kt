package plugin.callbacks

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessagingJobsTest {
    @Test
    fun onFailureHandsOnTheMessageOrTheException() {
        val messages = mutableListOf<String>()
        val callback = MultiCallback(5, C4.q_2 { messages.add(it) })
        callback.onFailure(Exception("boom"))
        callback.onFailure(IllegalStateException())
        assertEquals(listOf("boom", "java.lang.IllegalStateException"), messages)
    }
}
