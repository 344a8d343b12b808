/*
 * Routes callbacks from many libraries through one adapter. The `kind` passed at construction
 * picks a branch inside each overridden method, and that branch casts `delegate` to the type it
 * needs. Camera frames go to an image callback, or they are counted and handed on, or they are
 * drained. Future resolvers store their completers or chain them to other futures. Camera shutdown
 * releases every camera through the repository and completes once the deinit future finishes.
 * Platform-channel replies are decoded into errors and logged, and the success, failure and
 * completion listeners forward to the delegate. Each branch relies on the delegate object's own
 * lock, and a kind paired with the wrong delegate fails with a ClassCastException only when that
 * callback fires.
 */
package plugin.callbacks

import A.ProxyLog

import F.Analyzer
import F.CameraController
import F.CountingImageHandler
import F.ImageProxy
import F.SurfaceProvider
import F.SurfaceRequest

import L.Camera
import L.CameraControl
import L.CameraRepository
import L.ImageReaderProxy
import L.OnImageAvailableListener

import android.content.Context
import android.util.Log

import androidx.concurrent.futures.CallbackToFutureAdapter

import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions

import d3.CameraExecutors
import d3.Logger
import d3.Replies
import d3.Threads

import io.flutter.view.TextureRegistry.SurfaceProducer

import java.util.concurrent.Executor
import java.util.concurrent.Executors

import kotlinx.coroutines.Deferred

import org.json.JSONException
import org.json.JSONObject

// One class serving many callbacks; `kind` selects the behaviour and `delegate` is its target.
class MultiCallback(@JvmField val kind: Int, @JvmField val delegate: Any?) : Analyzer,
    l3.OnSuccessListener, l3.OnFailureListener, l3.OnCompleteListener,
    ZoomSuggestionOptions.ZoomCallback, CallbackToFutureAdapter.Resolver<Any?>, SurfaceProvider,
    OnImageAvailableListener, Q4.ReplyHandler, Q3.ComponentFactory, Q4.MessageHandler {

    /**
     * Only the producer is kept: the instance gets kind 0 with the producer as its delegate. This
     * matches `onSurfaceRequested`, the one method that casts `delegate` to `SurfaceProducer`.
     */
    constructor(owner: C4.ProducerOwner, producer: SurfaceProducer) : this(0, producer)

    /**
     * Every kind takes this path, so each analyzed frame goes straight to the delegate's
     * `onImage`, and the delegate must be a `C4.ImageCallback`.
     */
    override fun analyze(image: ImageProxy) {
        (delegate as C4.ImageCallback).onImage(image)
    }

    /**
     * Exactly one reply is always sent: success replies with `Replies.wrapResult(null)`, and any
     * throwable becomes an error list instead of escaping.
     */
    override fun onMessage(message: Any?, reply: P4.Reply) {
        // These casts run before the `try`, so a message that is not a list with a `Long` first
        // element throws out of `onMessage` and does not become an error reply.
        val owner = delegate as a5.ProxyApi
        val args = message as List<*>
        val pigeonInstanceArg = args[0] as Long
        var output: Any
        try {
            (owner.registrar.api as a5.d_2).a(pigeonInstanceArg, a5.q_2(owner))
            output = Replies.wrapResult(null)
        } catch (exception: Throwable) {
            // Error replies are three-element lists. A `ChannelError` keeps its own code, message
            // and details. Any other throwable, for example `IllegalStateException("x")`, gives
            // `["IllegalStateException", "java.lang.IllegalStateException: x", "Cause: null,
            // Stacktrace: ..."]`.
            output = when (exception) {
                is a5.ChannelError -> {
                    listOf(exception.code, exception.message, exception.details)
                }
                else -> {
                    listOf(exception.javaClass.simpleName,
                        exception.toString(),
                        "Cause: ${exception.cause}, Stacktrace: ${Log.getStackTraceString(exception)}")
                }
            }
        }
        // Both the success path and the error path reach this single call, so each message gets
        // one reply.
        reply.reply(output)
    }

    /**
     * Kind 8 counts the event and passes the reader on, while every other kind only drains the
     * reader.
     */
    override fun onImageAvailable(reader: ImageReaderProxy) {
        when(kind) {
            8 -> {
                val call = delegate as CountingImageHandler
                // The counter is raised under `call.lock` before `handle` runs, so the increment
                // and the lock come first.
                synchronized(call.lock) { call.count += 1 }
                // `handle` runs after the synchronized block has exited, so it executes without
                // holding `call.lock`.
                call.handle(reader)
            }
            else -> {
                // This cast is only a type check, because the drain below never uses the node.
                delegate as a3.CaptureNode
                try {
                    // At most one image is taken per callback, and a null result means there was
                    // nothing to drain.
                    val image = reader.acquireLatestImage()
                    Logger.d("CaptureNode",
                        "OnImageAvailableListener: mCurrentRequest ID = " + null + ", image.isNull = " + (image == null))
                    if (image != null) {
                        Threads.checkMainThread()
                        Logger.w("CaptureNode",
                            "Discarding ImageProxy which was inadvertently acquired: $image")
                        // The image is closed here because nothing else receives it.
                        image.close()
                    }
                } catch (exception: IllegalStateException) {
                    // Do not need to throw, can ignore.
                }
            }
        }
    }

    override fun create(c: Q3.ComponentContainer): Any? {
        return when (kind) {
            // Kind 15 returns the delegate unchanged; every other kind builds a new `Y3.c_2`, and
            // its executor is looked up by the `Q3.ComponentKey` held in `delegate`.
            15 -> delegate
            else -> {
                // The container has to be a `B.MapContainer`, and both lookups are cast to their
                // expected types where they are passed to the constructor below.
                val container = c as B.MapContainer
                val applicationContext = container.get(Context::class.java)
                val appComponent = container.get(L3.App::class.java)
                // The arguments are, in order, the application context, the app's persistence key,
                // the set of `Y3.d_2` components, the user-agent provider, and the executor
                // registered under the delegate's key.
                Y3.c_2(
                    applicationContext as Context,
                    (appComponent as L3.App).getPersistenceKey(),
                    container.setOf(Q3.ComponentKey.of(Y3.d_2::class.java)),
                    container.getProvider(f4.UserAgentSource::class.java),
                    container.get(delegate as Q3.ComponentKey) as Executor
                )
            }
        }
    }

    /**
     * The result is passed on unchanged, and it may be null. Kind 1 goes to a
     * `C4.SuccessCallback`, and every other kind goes to a `B.ResultCallback`.
     */
    override fun onSuccess(result: Any?) {
        when(kind) {
            1 -> (delegate as C4.SuccessCallback).invoke(result)
            else -> (delegate as B.ResultCallback).invoke(result)
        }
    }

    override fun onSurfaceRequested(request: SurfaceRequest) {
        val producer = delegate as SurfaceProducer
        // The callback is registered before the producer is resized or its surface is read.
        producer.setCallback(N1.ProducerCallback(4, request))
        // The producer takes the size of the requested resolution, so a 1280×720 request leads to
        // `setSize(1280, 720)` before `surface` is read.
        producer.setSize(request.resolution.width, request.resolution.height)
        val newSurface = producer.surface
        // Each request gets a new single-thread executor; `C4.SurfaceReleaser(0, newSurface)`
        // receives the surface when the request is done with it, and the executor is then shut
        // down.
        val executor = Executors.newSingleThreadExecutor()
        request.provideSurface(newSurface, executor, C4.SurfaceReleaser(0, newSurface).andThen { executor.shutdown() })
    }

    /**
     * Kind 6 shuts down in a fixed order: stop the preview surface, release every camera, then
     * complete `completer` on `call.executor` once the repository deinit future finishes.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        // Each branch returns a short tag. `CallbackToFutureAdapter` uses the resolver's return
        // value only to describe the future, for example in its `toString`.
        when(kind) {
            6 -> {
                val call = delegate as CameraController
                call.surfaceRequest.stop()
                // The rotation provider is held lazily, and it is reset only if it was already
                // created, so shutdown never creates one just to reset it.
                if (call.rotationProvider.isInitialized()) {
                    val rotationProvider = call.rotationProvider.value
                    // The disable, clear and reset to -1 happen under the provider's own lock, so
                    // no other holder of that lock sees a half-reset state.
                    synchronized(rotationProvider.lock) {
                        rotationProvider.orientationListener.disable()
                        rotationProvider.listeners.clear()
                        rotationProvider.rotation = -1
                    }
                }
                val repository = call.repository
                val deinitAll: ListenableFuture<*>
                synchronized(repository.lock) {
                    // With no cameras left, a deinit already in progress is reused; if there is
                    // none, the completed `Q.CompletedFutures.nullFuture` is used, so repeated
                    // shutdowns never start a second deinit.
                    deinitAll = if (repository.cameras.isEmpty()) {
                        repository.deinitFuture ?: Q.CompletedFutures.nullFuture
                    } else {
                        // The deinit future is created only once; kind 11 stores its completer in
                        // `repository.deinitCompleter` so the release callbacks can finish it
                        // later.
                        val result = repository.deinitFuture ?: CallbackToFutureAdapter.getFuture(MultiCallback(11, repository))
                        repository.deinitFuture = result
                        // Cameras move to `releasingCameras` before their release starts, so the
                        // release callbacks can find them there after `cameras` is cleared.
                        repository.releasingCameras.addAll(repository.cameras.values)
                        for (camera: Camera in repository.cameras.values) {
                            // Each camera's release future gets its own `A.ShutdownStep(17,
                            // repository, camera)` listener. The direct executor runs that
                            // listener on the thread that completes the release.
                            camera.release().addListener(A.ShutdownStep(17, repository, camera), CameraExecutors.directExecutor())
                        }
                        // `cameras` is cleared while the lock is still held, so a later shutdown
                        // sees an empty map and takes the reuse branch above.
                        repository.cameras.clear()
                        result
                    }
                }

                // This runs outside the repository lock so the completion work does not hold
                // `repository.lock`.
                deinitAll.addListener(A.ShutdownStep(9, call, completer), call.executor)
                // This tag describes the future that is returned to the caller of the shutdown.
                return "CameraX shutdownInternal"
            }
            11 -> {
                val call = delegate as CameraRepository
                // The completer is stored under `call.lock`, the same lock the deinit code above
                // takes.
                synchronized(call.lock) {
                    call.deinitCompleter = completer
                }
                // Kind 11 only stores the completer. It never completes the completer itself.
                return "CameraRepository-deinit"
            }
            14 -> {
                val executor = CameraExecutors.directExecutor()
                val future = delegate as ListenableFuture<*>
                // The delegate future's outcome is forwarded into `completer` on the direct
                // executor, with the flag passed as `false`.
                Q.FutureForwarding.propagate(false, future, completer, executor)
                // The tag embeds the delegate future's own `toString`, so the wrapper can be
                // traced back to its source.
                return "nonCancellationPropagating[$future]"
            }
            16 -> {
                val future = delegate as V.SettableFutureHolder
                // The holder keeps the completer, and whoever holds the holder completes the
                // future later. The tag includes the holder's hash code to tell instances apart.
                future.completer = completer
                return "SettableFuture hashCode: " + future.hashCode()
            }
            17 -> {
                (delegate as V.SurfaceOutput).closeCompleter = completer
                return "SurfaceOutputImpl close future complete"
            }
            else -> {
                // Any kind not listed above is treated as a coroutine `Deferred`.
                val call = delegate as Deferred<*>
                // `invokeOnCompletion` fires once the deferred finishes, whether it ends normally,
                // fails or is cancelled. The handler receives both the completer and the deferred.
                call.invokeOnCompletion(E0.DeferredCompletion(4, completer, call))
                return "Deferred.asListenableFuture"
            }
        }
    }

    /**
     * Kinds 12 and 21 to 27 share this entry point; each one reads the reply in its own way.
     */
    override fun reply(reply: Any?) {
        when(kind) {
            12 -> {
                // A null reply counts as not handled. A `JSONObject` without a boolean `handled`
                // field is logged and also counts as `false`, while `{"handled":true}` gives
                // `true`. A non-null reply that is not a `JSONObject` throws a ClassCastException,
                // because only `JSONException` is caught.
                val isEventHandled = reply?.let {
                    try {
                        val json = reply as JSONObject
                        json.getBoolean("handled")
                    } catch (e: JSONException) {
                        Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
                        false
                    }
                } ?: false
                ((delegate as MultiCallback).delegate as C4.KeyEventResponder).onResponse(isEventHandled)
            }
            // A list with more than one element is read as an error in the form `[code, message,
            // stacktrace]`. A list of size 0 or 1 counts as success, and nothing is logged for it.
            // A reply that is not a list, including null, means the channel could not be reached.
            // Both failure cases only log with the reference identifier, and nothing is thrown to
            // the caller.
            21 -> {
                val isList = reply is List<*>
                val obj = (delegate as Y3.ReferenceHolder).identifier
                if (isList) {
                    val wrapped = reply as List<*>
                    if (wrapped.size > 1) {
                        val code = wrapped[0]
                        val message = wrapped[1]
                        val stacktrace = wrapped[2]
                        val exception = a5.ChannelError(code as String, message as String, stacktrace as String?)
                        Result.failure<Unit>(exception)
                        Log.e("PigeonProxyApiRegistrar","Failed to remove Dart strong reference with identifier: $obj")
                    }
                } else {
                    Result.failure<Unit>(a5.ChannelError("channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.",
                        ""))
                    Log.e("PigeonProxyApiRegistrar","Failed to remove Dart strong reference with identifier: $obj")
                }
            }
            // Kinds 22 to 27 and the final branch share one shape, a list error or a
            // missing-channel error. They differ only in the type name passed to `ProxyLog` and in
            // the channel named in the message.
            22 -> {
                val isList = reply is List<*>
                val instance = (delegate as a5.Registrar).instance
                if (isList) {
                    val wrapped = reply as List<*>
                    if (wrapped.size > 1) {
                        val code = wrapped[0]
                        val message = wrapped[1]
                        val stacktrace = wrapped[2]
                        val exception = a5.ChannelError(code as String, message as String, stacktrace as String?)
                        ProxyLog.logCreationFailure(exception, "AndroidMessage", instance)
                    }
                } else {
                    ProxyLog.logChannelError("channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'.",
                        "", "AndroidMessage", instance)
                }
            }
            23 -> {
                val isList = reply is List<*>
                val instance = (delegate as a5.Registrar).instance
                if (isList) {
                    val wrapped = reply as List<*>
                    if (wrapped.size > 1) {
                        val code = wrapped[0]
                        val message = wrapped[1]
                        val stacktrace = wrapped[2]
                        val exception = a5.ChannelError(code as String, message as String, stacktrace as String?)
                        ProxyLog.logCreationFailure(exception, "Certificate", instance)
                    }
                } else {
                    ProxyLog.logChannelError("channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance'.",
                        "", "Certificate", instance)
                }
            }
            24 -> {
                val isList = reply is List<*>
                val instance = (delegate as a5.Registrar).instance
                if (isList) {
                    val wrapped = reply as List<*>
                    if (wrapped.size > 1) {
                        val code = wrapped[0]
                        val message = wrapped[1]
                        val stacktrace = wrapped[2]
                        val exception = a5.ChannelError(code as String, message as String, stacktrace as String?)
                        ProxyLog.logCreationFailure(exception, "ClientCertRequest", instance)
                    }
                } else {
                    ProxyLog.logChannelError("channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance'.",
                        "", "ClientCertRequest", instance)
                }
            }
            25 -> {
                val isList = reply is List<*>
                val instance = (delegate as a5.Registrar).instance
                if (isList) {
                    val wrapped = reply as List<*>
                    if (wrapped.size > 1) {
                        val code = wrapped[0]
                        val message = wrapped[1]
                        val stacktrace = wrapped[2]
                        val exception = a5.ChannelError(code as String, message as String, stacktrace as String?)
                        ProxyLog.logCreationFailure(exception, "ConsoleMessage", instance)
                    }
                } else {
                    ProxyLog.logChannelError("channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ConsoleMessage.pigeon_newInstance'.",
                        "", "ConsoleMessage", instance)
                }
            }
            26 -> {
                val isList = reply is List<*>
                val instance = (delegate as a5.Registrar).instance
                if (isList) {
                    val wrapped = reply as List<*>
                    if (wrapped.size > 1) {
                        val code = wrapped[0]
                        val message = wrapped[1]
                        val stacktrace = wrapped[2]
                        val exception = a5.ChannelError(code as String, message as String, stacktrace as String?)
                        ProxyLog.logCreationFailure(exception, "CookieManager", instance)
                    }
                } else {
                    ProxyLog.logChannelError("channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance'.",
                        "", "CookieManager", instance)
                }
            }
            27 -> {
                val isList = reply is List<*>
                val instance = (delegate as a5.Registrar).instance
                if (isList) {
                    val wrapped = reply as List<*>
                    if (wrapped.size > 1) {
                        val code = wrapped[0]
                        val message = wrapped[1]
                        val stacktrace = wrapped[2]
                        val exception = a5.ChannelError(code as String, message as String, stacktrace as String?)
                        ProxyLog.logCreationFailure(exception, "CustomViewCallback", instance)
                    }
                } else {
                    ProxyLog.logChannelError("channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance'.",
                        "", "CustomViewCallback", instance)
                }
            }
            else -> {
                // Any kind outside 12 and 21 to 27 ends up here, and it reports under the
                // `FileChooserParams` name.
                val isList = reply is List<*>
                val instance = (delegate as a5.Registrar).instance
                if (isList) {
                    val wrapped = reply as List<*>
                    if (wrapped.size > 1) {
                        val code = wrapped[0]
                        val message = wrapped[1]
                        val stacktrace = wrapped[2]
                        val exception = a5.ChannelError(code as String, message as String, stacktrace as String?)
                        ProxyLog.logCreationFailure(exception, "FileChooserParams", instance)
                    }
                } else {
                    ProxyLog.logChannelError("channel-error",
                        "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FileChooserParams.pigeon_newInstance'.",
                        "", "FileChooserParams", instance)
                }
            }
        }
    }

    /**
     * The task is never read, so the scanner is closed once the task completes, whatever its
     * outcome.
     */
    override fun onComplete(task: l3.Task) {
        (delegate as BarcodeScanner).close()
    }

    /**
     * The localized message is used when it exists. An exception with no message falls back to
     * `toString()`, which gives just the class name.
     */
    override fun onFailure(e: Exception) {
        (delegate as C4.ErrorCallback).invoke(e.localizedMessage ?: e.toString())
    }

    /**
     * This returns `false` only when no camera is bound. The `!!` on a missing controller throws a
     * NullPointerException, which is not caught here.
     */
    override fun setZoom(zoomRatio: Float): Boolean {
        val owner = delegate as C4.ControllerOwner
        return try {
            val nonNullCameraController = owner.controller!!
            // Without a bound camera the zoom request is rejected.
            val boundCamera = nonNullCameraController.camera ?: throw C4.NoCameraException()
            val control: CameraControl? = boundCamera.cameraControl()
            // A bound camera without a camera control still returns `true`, even though no zoom is
            // applied.
            if (control != null) {
                (control as L.ZoomControl).setZoomRatio(zoomRatio)
            }
            // `true` means the zoom request was accepted, for example `setZoom(2.0f)` on a bound
            // camera with a control. The result of `setZoomRatio` is not awaited.
            true
        } catch (e: C4.NoCameraException) {
            false
        }
    }
}
