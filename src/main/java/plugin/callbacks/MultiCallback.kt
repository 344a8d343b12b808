package plugin.callbacks

import F.A0_2
import F.H0_2
import F.J_2
import F.n0_2
import F.q0_2
import F.w0_2
import F.z_2

import L.B_2
import L.E_2
import L.N_2
import L.h0_2
import L.i0_2

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import android.util.Log

import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions

import d3.J4_2
import d3.Q_2
import d3.T4_2
import d3.V6

import io.flutter.view.TextureRegistry.SurfaceProducer

import java.util.concurrent.Executor
import java.util.concurrent.Executors

import kotlinx.coroutines.Deferred

import org.json.JSONException
import org.json.JSONObject

// One class serving many callbacks; `kind` selects the behaviour and `delegate` is its target.
class MultiCallback(@JvmField val kind: Int, @JvmField val delegate: Any?) : q0_2, l3.g, l3.f_2, l3.e_2,
    ZoomSuggestionOptions.ZoomCallback, CallbackToFutureAdapter.Resolver<Any?>, J_2, h0_2, Q4.c_2, Q3.f_2, Q4.b_2 {

    /**
     * Only the producer is kept, as the delegate with kind 0; `owner` is not stored.
     */
    constructor(owner: C4.n_2, producer: SurfaceProducer) : this(0, producer)

    override fun a(a0: A0_2) {
        (delegate as C4.i_2).a(a0)
    }

    /**
     * Exactly one reply is always sent: success replies with `V6.b(null)`, and any throwable
     * becomes an error list instead of escaping.
     */
    override fun b(o: Any?, result: P4.i_2) {
        val owner = delegate as a5.r_2
        val args = o as List<*>
        val pigeonInstanceArg = args[0] as Long
        var output: Any
        try {
            (owner.a.Z as a5.d_2).a(pigeonInstanceArg, a5.q_2(owner))
            output = V6.b(null)
        } catch (exception: Throwable) {
            output = when (exception) {
                is a5.a_2 -> {
                    listOf(exception.X, exception.Y, exception.Z)
                }
                else -> {
                    listOf(exception.javaClass.simpleName,
                        exception.toString(),
                        "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}")
                }
            }
        }
        result.k(output)
    }

    override fun c(i0: i0_2) {
        when(kind) {
            8 -> {
                val call = delegate as n0_2
                // The counter is raised under `call.X` before `f` runs, so the increment and the
                // lock come first.
                synchronized(call.X) { call.Z += 1 }
                call.f(i0)
            }
            else -> {
                delegate as a3.e_2
                try {
                    // An `IllegalStateException` from acquiring is ignored, and any image that is
                    // acquired is closed at once rather than used.
                    val image = i0.acquireLatestImage()
                    Q_2.a("CaptureNode",
                        "OnImageAvailableListener: mCurrentRequest ID = " + null + ", image.isNull = " + (image == null))
                    if (image != null) {
                        J4_2.a()
                        Q_2.k("CaptureNode",
                            "Discarding ImageProxy which was inadvertently acquired: $image")
                        image.close()
                    }
                } catch (exception: IllegalStateException) {
                    // Do not need to throw, can ignore.
                }
            }
        }
    }

    override fun create(c: Q3.c_2): Any? {
        return when (kind) {
            // Kind 15 returns the delegate unchanged; every other kind builds a new `Y3.c_2`, and
            // its executor is looked up by the `Q3.t_2` key held in `delegate`.
            15 -> delegate
            else -> {
                val container = c as B.q_2
                val applicationContext = container.a(Context::class.java)
                val appComponent = container.a(L3.g::class.java)
                Y3.c_2(
                    applicationContext as Context,
                    (appComponent as L3.g).c(),
                    container.d(Q3.t_2.a(Y3.d_2::class.java)),
                    container.p(f4.b_2::class.java),
                    container.h(delegate as Q3.t_2) as Executor
                )
            }
        }
    }

    override fun d(o: Any?) {
        when(kind) {
            1 -> (delegate as C4.f_2).invoke(o)
            else -> (delegate as B.n_2).invoke(o)
        }
    }

    /**
     * The callback is set before the size and the surface are read, and the size always comes from
     * the request's resolution.
     */
    override fun e(request: H0_2) {
        val newSurfaceTexture = (delegate as SurfaceProducer)
        newSurfaceTexture.setCallback(N1.f_2(4, request))
        newSurfaceTexture.setSize(request.b.width, request.b.height)
        val newSurface = newSurfaceTexture.surface
        // Each request gets a new single-thread executor; `C4.h_2(0, newSurface)` receives the
        // surface when the request is done with it, and the executor is then shut down.
        val executor = Executors.newSingleThreadExecutor()
        request.a(newSurface, executor, C4.h_2(0, newSurface).andThen { executor.shutdown() })
    }

    /**
     * Kind 6 shuts down in a fixed order: stop the preview surface, release every camera, then
     * complete `completer` on `call.d` once the repository deinit future finishes.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        when(kind) {
            6 -> {
                val call = delegate as z_2
                call.n.f()
                if (call.o.isInitialized()) {
                    val previewSurface = call.o.value as w0_2
                    // The disable, clear and reset to -1 happen under the surface's own lock, so
                    // no other holder of that lock sees a half-reset state.
                    synchronized(previewSurface.a) {
                        previewSurface.b.disable()
                        previewSurface.c.clear()
                        previewSurface.d = -1
                    }
                }
                val repository = call.a
                val deinitAll: ListenableFuture<*>
                synchronized(repository.a) {
                    // With no cameras left, a deinit already in progress (`d`) is reused; if there
                    // is none, the completed `Q.h_2.Z` is used, so repeated shutdowns never start
                    // a second deinit.
                    deinitAll = if (repository.b.isEmpty()) {
                        repository.d ?: Q.h_2.Z
                    } else {
                        // The deinit future is created only once; kind 11 stores its completer in
                        // `repository.e` so the release callbacks can finish it later.
                        val result = repository.d ?: CallbackToFutureAdapter.getFuture(MultiCallback(11, repository))
                        repository.d = result
                        // Cameras move to `c` before their release starts, so the release
                        // callbacks can find them there after `b` is cleared.
                        repository.c.addAll(repository.b.values)
                        for (camera: E_2 in repository.b.values) {
                            camera.release().addListener(A.l_2(17, repository, camera), T4_2.a())
                        }
                        repository.b.clear()
                        result
                    }
                }

                // This runs outside the repository lock so the completion work does not hold
                // `repository.a`.
                deinitAll.addListener(A.l_2(9, call, completer), call.d)
                return "CameraX shutdownInternal"
            }
            11 -> {
                val call = delegate as N_2
                // The completer is stored under `call.a`, the same lock the deinit code above
                // takes.
                synchronized(call.a) {
                    call.e = completer
                }
                return "CameraRepository-deinit"
            }
            14 -> {
                val executor = T4_2.a()
                val future = delegate as ListenableFuture<*>
                Q.f_2.e(false, future, completer, executor)
                return "nonCancellationPropagating[$future]"
            }
            16 -> {
                val future = delegate as V.k_2
                future.o = completer
                return "SettableFuture hashCode: " + future.hashCode()
            }
            17 -> {
                (delegate as V.m_2).v0 = completer
                return "SurfaceOutputImpl close future complete"
            }
            else -> {
                val call = delegate as Deferred<*>
                call.invokeOnCompletion(E0.h0_2(4, completer, call))
                return "Deferred.asListenableFuture"
            }
        }
    }

    /**
     * Kinds 12 and 21 to 27 share this entry point; each one reads the reply `o` in its own way.
     */
    override fun k(o: Any?) {
        when(kind) {
            12 -> {
                // A null reply, or a missing or non-boolean "handled" value, counts as not
                // handled.
                val isEventHandled = o?.let {
                    try {
                        val json = o as JSONObject
                        json.getBoolean("handled")
                    } catch (e: JSONException) {
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
                        false
                    }
                } ?: false
                ((delegate as MultiCallback).delegate as C4.u_2).d(isEventHandled)
            }
            21 -> {
                val isList = o is List<*>
                val obj = (delegate as Y3.h_2).Y
                // A list reply with more than one element is an error of code, message and
                // stacktrace; a shorter list is taken as success and does nothing.
                if (isList) {
                    val wrapped = o as List<*>
                    if (wrapped.size > 1) {
                        val code = wrapped[0]
                        val message = wrapped[1]
                        val stacktrace = wrapped[2]
                        val exception = a5.a_2(code as String, message as String, stacktrace as String?)
                        Result.failure<Unit>(exception)
                        Log.e("PigeonProxyApiRegistrar","Failed to remove Dart strong reference with identifier: $obj")
                    }
                } else {
                    Result.failure<Unit>(a5.a_2("channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.",
                        ""))
                    Log.e("PigeonProxyApiRegistrar","Failed to remove Dart strong reference with identifier: $obj")
                }
            }
            22 -> {
                // Kinds 22 to 27 and the default branch differ only in the type name passed along
                // with the instance.
                val isList = o is List<*>
                val instance = (delegate as a5.g).Y
                if (isList) {
                    val wrapped = o as List<*>
                    if (wrapped.size > 1) {
                        val code = wrapped[0]
                        val message = wrapped[1]
                        val stacktrace = wrapped[2]
                        val exception = a5.a_2(code as String, message as String, stacktrace as String?)
                        A.g.q(exception, "AndroidMessage", instance)
                    }
                } else {
                    A.g.t("channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'.",
                        "", "AndroidMessage", instance)
                }
            }
            23 -> {
                val isList = o is List<*>
                val instance = (delegate as a5.g).Y
                if (isList) {
                    val wrapped = o as List<*>
                    if (wrapped.size > 1) {
                        val code = wrapped[0]
                        val message = wrapped[1]
                        val stacktrace = wrapped[2]
                        val exception = a5.a_2(code as String, message as String, stacktrace as String?)
                        A.g.q(exception, "Certificate", instance)
                    }
                } else {
                    A.g.t("channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance'.",
                        "", "Certificate", instance)
                }
            }
            24 -> {
                val isList = o is List<*>
                val instance = (delegate as a5.g).Y
                if (isList) {
                    val wrapped = o as List<*>
                    if (wrapped.size > 1) {
                        val code = wrapped[0]
                        val message = wrapped[1]
                        val stacktrace = wrapped[2]
                        val exception = a5.a_2(code as String, message as String, stacktrace as String?)
                        A.g.q(exception, "ClientCertRequest", instance)
                    }
                } else {
                    A.g.t("channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance'.",
                        "", "ClientCertRequest", instance)
                }
            }
            25 -> {
                val isList = o is List<*>
                val instance = (delegate as a5.g).Y
                if (isList) {
                    val wrapped = o as List<*>
                    if (wrapped.size > 1) {
                        val code = wrapped[0]
                        val message = wrapped[1]
                        val stacktrace = wrapped[2]
                        val exception = a5.a_2(code as String, message as String, stacktrace as String?)
                        A.g.q(exception, "ConsoleMessage", instance)
                    }
                } else {
                    A.g.t("channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ConsoleMessage.pigeon_newInstance'.",
                        "", "ConsoleMessage", instance)
                }
            }
            26 -> {
                val isList = o is List<*>
                val instance = (delegate as a5.g).Y
                if (isList) {
                    val wrapped = o as List<*>
                    if (wrapped.size > 1) {
                        val code = wrapped[0]
                        val message = wrapped[1]
                        val stacktrace = wrapped[2]
                        val exception = a5.a_2(code as String, message as String, stacktrace as String?)
                        A.g.q(exception, "CookieManager", instance)
                    }
                } else {
                    A.g.t("channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance'.",
                        "", "CookieManager", instance)
                }
            }
            27 -> {
                val isList = o is List<*>
                val instance = (delegate as a5.g).Y
                if (isList) {
                    val wrapped = o as List<*>
                    if (wrapped.size > 1) {
                        val code = wrapped[0]
                        val message = wrapped[1]
                        val stacktrace = wrapped[2]
                        val exception = a5.a_2(code as String, message as String, stacktrace as String?)
                        A.g.q(exception, "CustomViewCallback", instance)
                    }
                } else {
                    A.g.t("channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance'.",
                        "", "CustomViewCallback", instance)
                }
            }
            else -> {
                val isList = o is List<*>
                val instance = (delegate as a5.g).Y
                if (isList) {
                    val wrapped = o as List<*>
                    if (wrapped.size > 1) {
                        val code = wrapped[0]
                        val message = wrapped[1]
                        val stacktrace = wrapped[2]
                        val exception = a5.a_2(code as String, message as String, stacktrace as String?)
                        A.g.q(exception, "FileChooserParams", instance)
                    }
                } else {
                    A.g.t("channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FileChooserParams.pigeon_newInstance'.",
                        "", "FileChooserParams", instance)
                }
            }
        }
    }

    /**
     * The scanner is closed when the task completes, whatever its result.
     */
    override fun onComplete(j: l3.j_2) {
        (delegate as BarcodeScanner).close()
    }

    /**
     * `localizedMessage` can be null, so `toString()` is used in its place.
     */
    override fun onFailure(e: Exception) {
        (delegate as C4.q_2).invoke(e.localizedMessage ?: e.toString())
    }

    /**
     * This returns false only when no camera is bound; with a bound camera and no zoom control it
     * still returns true.
     */
    override fun setZoom(f: Float): Boolean {
        val owner = (delegate as C4.t_2)
        return try {
            val nonNullCameraController = owner.u0!!
            // Zoom is widened to Double and narrowed back to Float, so the value passed on is the
            // same as `f`.
            val zoom = f.toDouble()
            // Without a bound camera the zoom request is rejected.
            val boundCamera = nonNullCameraController.h ?: throw C4.A_2()
            val control: B_2? = boundCamera.i()
            if (control != null) {
                (control as L.b_2).g(zoom.toFloat())
            }
            true
        } catch (e: C4.A_2) {
            false
        }
    }
}
