package V

import androidx.concurrent.futures.CallbackToFutureAdapter

class k_2 {
    var o: CallbackToFutureAdapter.Completer<Any?>? = null
}

class m_2 {
    var v0: CallbackToFutureAdapter.Completer<Any?>? = null
}
