/*
 * Plain holders: one bundles a context, persistence key, consumers, a provider function and an
 * executor; another keeps one identifier.
 */
package Y3

import android.content.Context
import java.util.concurrent.Executor

class c_2(
    val context: Context,
    val persistenceKey: String,
    val consumers: Set<Any?>,
    val userAgentProvider: () -> Any?,
    val executor: Executor,
)

interface d_2

class ReferenceHolder(val identifier: Any?)
