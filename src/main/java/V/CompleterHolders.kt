/*
 * Two holders, each keeping a nullable future completer; one belongs to a surface output's
 * closing.
 */
package V

import androidx.concurrent.futures.CallbackToFutureAdapter

class SettableFutureHolder {
    var completer: CallbackToFutureAdapter.Completer<Any?>? = null
}

class SurfaceOutput {
    var closeCompleter: CallbackToFutureAdapter.Completer<Any?>? = null
}
