/*
 * Adapts one target object to many unrelated callback and factory interfaces. Each constructor
 * stores a kind code and a target, and each method casts the target to the type it needs. A method
 * therefore works only on an instance whose target has that type; any other target fails with
 * ClassCastException. Its roles include WebView provider factory access, delayed submenu hover
 * actions, timing reports, a creation-state handshake, reflective callable construction,
 * event-store and no-arg instance creation, list accumulation, analytics session starts and window
 * layout listener proxies. The kind code is read only by createInstance and the Byte constructor.
 */
package adapters

import adhost.AdController
import analytics.ConsentCodes
import analytics.ConsentState
import analytics.FeatureFlags
import analytics.MeasurementHost
import analytics.SessionComponent
import android.app.Activity
import android.app.ActivityManager
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.webkit.WebView
import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk
import atomics.AtomicValue
import boundary.BoundaryReflection
import callables.CallableContainer
import callables.FunctionCallable
import callables.MutablePropertyNoReceiver
import callables.MutablePropertyOneReceiver
import callables.MutablePropertyTwoReceivers
import callables.PropertyNoReceiver
import callables.PropertyOneReceiver
import callables.PropertyTwoReceivers
import callbacks.ValueCallback
import camera.CameraConfig
import camera.ConfigProvider
import classrefs.ClassReference
import clocks.UptimeClockSource
import clocks.WallClockSource
import com.google.android.gms.internal.ads.Dh
import com.google.android.gms.internal.ads.Fw
import completion.PendingResult
import construction.InstanceFactory
import continuations.ResumeHandle
import core.LazyValue
import declarations.ClassDeclaration
import declarations.ConstructorDeclaration
import declarations.GetterDeclaration
import declarations.ModuleDeclaration
import declarations.PackageFragmentDeclaration
import declarations.PackageViewDeclaration
import declarations.PropertyDeclaration
import declarations.ReceiverParameterDeclaration
import declarations.SetterDeclaration
import declarations.TypeAliasDeclaration
import declarations.ValueParameterDeclaration
import deferred.DeferredCall
import descriptors.DeclarationVisitor
import descriptors.FunctionDeclaration
import dispatch.DeferredAction
import factories.SchemaMigratorProvider
import failures.InternalReflectionError
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.Collections
import java.util.EnumSet
import jsonio.JsonTypeException
import menu.CascadingPopup
import menu.MenuEntry
import menu.MenuModel
import menu.ShownMenuInfo
import metrics.TimingRecorder
import org.chromium.support_lib_boundary.ProfileStoreBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import provision.ValueProvider
import quirks.QuirkRegistry
import reflection.ReflectionSupport
import runtime.AtomicFactory
import runtime.ResultChecks
import sequencing.ConcurrentSequencer
import sequencing.CreationState
import sequencing.StartContinuation
import storage.EventStore
import storage.StoreConfig
import tasks.SuccessListener
import tasks.TaskChain
import tasks.TaskHolder
import tracking.TimingSession
import types.TypeParameterDeclaration
import widget.HostCallbacks
import widget.MenuHoverListener
import windowlayout.ConsumerProxyHandler
import windowlayout.ListenerSubscription

/**
 * The target is a var because the Byte constructor replaces it after delegating; every other
 * constructor fixes it in the delegation call.
 */
class TypedDelegate(
    val kind: Int,
    var target: Any?,
) : ValueProvider, HostCallbacks, InstanceFactory, MenuHoverListener, SuccessListener, Fw, TimingRecorder, Dh, ConfigProvider, DeclarationVisitor {
    /**
     * The Char only tells this signature apart from the others. The target stays null, so any
     * method that casts it fails on such an instance.
     */
    constructor(marker: Char, kind: Int) : this(kind, null)
    /**
     * Kind 3 holds the session component that checkSession, onSessionEvent and startSession read.
     */
    constructor(component: SessionComponent) : this(3, component)
    /**
     * The chain is not stored; only the pending result is kept, and onCompleted reads it.
     */
    constructor(chain: TaskChain, callback: PendingResult) : this(8, callback)
    constructor(session: TimingSession) : this(10, session)
    constructor(container: CallableContainer) : this(19, container)
    constructor(config: CameraConfig) : this(17, config)
    /**
     * The sequencer is not stored. The target becomes an atomic cell starting at PENDING, which
     * awaitState moves to CREATING and markCreated moves to CREATED.
     */
    constructor(concurrentSequencer: ConcurrentSequencer) : this(18, AtomicFactory.atomicOf(CreationState.PENDING))
    /**
     * Kind 12 starts an empty list with the given initial capacity, which addValue and addAllItems
     * append to.
     */
    constructor(capacity: Int) : this(12, ArrayList<Any?>(capacity))

    constructor(
        kind: Int,
        marker: Byte,
    ) : this(kind, null) {
        // The target is set in the body because the delegating call cannot pass this. Kind 14
        // looks up a quirk in the registry; every other kind gets a lazy value over a deferred
        // call that captures this instance.
        target = when (kind) {
            14 -> QuirkRegistry.find(ExtraCroppingQuirk::class.java)
            else -> LazyValue(DeferredCall(9, this))
        }
    }

    override fun getConfig(): CameraConfig = target as CameraConfig

    /**
     * The event arguments are ignored; only the ad listener is called, and only when it is
     * non-null.
     */
    override fun onEventSent(eventName: String?, i: Int, eventCode: String?, dimensions: Boolean) {
        val listener = (target as AdController).adListener
        if (listener != null) {
            listener.k0()
        }
    }

    /**
     * The elapsed time uses the wall clock, so a start of 1000 read at 1250 reports 250 together
     * with the cardinality and the key.
     */
    override fun recordTiming(millis: Long, key: String?, cardinality: Int) {
        val elapsed = System.currentTimeMillis() - millis
        (target as TimingSession).reporter.reportTiming(cardinality, elapsed, null, null, key)
    }

    /**
     * The elapsed time is computed in the same way as in recordTiming, then reported with the
     * code.
     */
    override fun recordElapsed(startMillis: Long, code: Int) {
        val elapsed = System.currentTimeMillis() - startMillis
        (target as TimingSession).reporter.reportElapsed(elapsed, code)
    }

    /**
     * Both of these callbacks do nothing for this adapter.
     */
    override fun onIdle(i: Int) {}

    override fun onCode(i: Int) {}

    override fun cancelCallbacks(menu: MenuModel?, item: MenuEntry?) {
        val popup = target as CascadingPopup
        // Only messages posted with this menu as their token are dropped, which matches the token
        // scheduleNext uses.
        popup.subMenuHoverHandler.removeCallbacksAndMessages(menu)
    }

    override fun scheduleNext(menu: MenuModel?, item: MenuEntry?) {
        val popup = target as CascadingPopup
        val handler = popup.subMenuHoverHandler
        // Every pending hover action is cleared, not just this menu's, so at most one delayed
        // submenu change waits at a time.
        handler.removeCallbacksAndMessages(null)
        val list = popup.showingMenus
        // This is a linear search by identity among the shown menus. If the menu is not showing,
        // nothing is scheduled.
        var index = -1
        for (i in list.indices) {
            if (menu === (list[i] as ShownMenuInfo).menu) {
                index = i
                break
            }
        }
        if (index == -1) {
            return
        }
        // With three shown menus and this menu at index 0, the next entry is index 1. When this
        // menu is last, the next entry is null.
        val nextIndex = index + 1
        val nextItem = if (nextIndex < list.size) {
            list[nextIndex] as ShownMenuInfo
        } else {
            null
        }
        val task = DeferredAction(this, nextItem, item, menu, 20, false)
        val uptimeStart = SystemClock.uptimeMillis()
        val delay = 200L
        val triggerAt = uptimeStart + delay
        // The action runs 200 ms later on the uptime clock, so an uptime of 5000 triggers at 5200.
        // Posting with the menu as token lets cancelCallbacks remove it.
        popup.subMenuHoverHandler.postAtTime(task, menu, triggerAt)
    }

    /**
     * This is the resumable state machine for one suspending call. Label 0 (a first call) or 1
     * claims creation by a compare-and-set from PENDING to CREATING, so only one caller can win
     * it. A later or concurrent caller sees a state other than PENDING and fails.
     */
    fun awaitState(continuation: ResumeHandle): Any? {
        // A frame whose label carries the high bit is being re-entered; clear the bit and reuse it.
        val frame = if (continuation is StartContinuation && (continuation.label and Int.MIN_VALUE) != 0) {
            continuation.label -= Int.MIN_VALUE
            continuation
        } else {
            StartContinuation(this, continuation)
        }
        // The result is the value handed in on resume; throwIfFailure rethrows it if it carries a
        // failure.
        val result = frame.result
        when (frame.label) {
            0, 1 -> {
                ResultChecks.throwIfFailure(result)
                val current = target as AtomicValue
                if (!current.compareAndSet(CreationState.PENDING, CreationState.CREATING)) {
                    throw NullPointerException()
                }
                // Unit is returned directly rather than a suspension marker, so the caller
                // continues at once after winning the claim.
                return Unit
            }

            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }

    fun markCreated() {
        val state = target as AtomicValue
        // getAndSet swaps without a condition, so the cell holds CREATED even when the check
        // throws. The exception marks a call made without a prior successful claim.
        if (AtomicValue.valueUpdater.getAndSet(state, CreationState.CREATED) != CreationState.CREATING) {
            throw NullPointerException()
        }
    }

    /**
     * Only setter, constructor and getter visits produce a callable, through createBinding; the
     * other declaration visits return null.
     */
    override fun visitClass(declaration: ClassDeclaration, data: Any?): Any? = null
    override fun visitSetter(setter: SetterDeclaration, data: Any?): Any? = createBinding(setter, data)
    override fun visitTypeAlias(declaration: TypeAliasDeclaration, data: Any?): Any? = null
    override fun visitModule(declaration: ModuleDeclaration, data: Any?): Any? = null
    override fun visitPackageView(declaration: PackageViewDeclaration, data: Any?): Any? = null
    override fun visitPackageFragment(declaration: PackageFragmentDeclaration, data: Any?): Any? = null
    override fun visitConstructor(constructor: ConstructorDeclaration, data: Any?): Any? = createBinding(constructor, data)
    override fun visitValueParameter(declaration: ValueParameterDeclaration, data: Any?): Any? = null
    override fun visitGetter(getter: GetterDeclaration, data: Any?): Any? = createBinding(getter, data)

    override fun visitReceiverParameter(declaration: ReceiverParameterDeclaration, data: Any?): Any? = null

    override fun visitTypeParameter(declaration: TypeParameterDeclaration, data: Any?): Any? = null

    /**
     * Each boundary accessor fetches its object from the factory target and casts it through
     * BoundaryReflection to the matching boundary interface.
     */
    override fun getProfileStore(): ProfileStoreBoundaryInterface =
        BoundaryReflection.castTo(
            ProfileStoreBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).profileStore,
        ) as ProfileStoreBoundaryInterface

    override fun onCompleted(result: Any?) {
        // The result value is ignored; completion marks done the task held by the pending result's
        // source.
        val pending = target as PendingResult
        (pending.source as TaskHolder).task.setCompleted()
    }

    override fun createProperty(property: PropertyDeclaration, data: Any?): Any? {
        // Each receiver adds 1, so the count is 0 to 2. A property with a dispatch receiver and no
        // extension receiver counts 1, so a read-only one becomes PropertyOneReceiver.
        val receiverCount = (if (property.dispatchReceiver != null) 1 else 0) + (if (property.extensionReceiver != null) 1 else 0)
        val container = target as CallableContainer
        // Mutable and read-only properties each have a variant per receiver count.
        return when (property.isMutable) {
            true -> when (receiverCount) {
                0 -> MutablePropertyNoReceiver(container, property)
                1 -> MutablePropertyOneReceiver(container, property)
                2 -> MutablePropertyTwoReceivers(container, property)
                else -> throw InternalReflectionError("Unsupported property: $property")
            }

            false -> when (receiverCount) {
                0 -> PropertyNoReceiver(container, property)
                1 -> PropertyOneReceiver(container, property)
                2 -> PropertyTwoReceivers(container, property)
                else -> throw InternalReflectionError("Unsupported property: $property")
            }
        }
    }

    /**
     * Every function declaration is bound to the same container target, and the visitor data is
     * ignored.
     */
    override fun createBinding(function: FunctionDeclaration, data: Any?): Any? = FunctionCallable(target as CallableContainer, function)

    /**
     * Each call builds a new EventStore and asks the target provider for a new schema migrator.
     */
    override fun get(): Any {
        val wallClock = WallClockSource(6)
        val uptimeClock = UptimeClockSource(6)
        val storeConfig = StoreConfig.defaultConfig
        val schemaMigrator = (target as SchemaMigratorProvider).get()
        return EventStore(wallClock, uptimeClock, storeConfig, schemaMigrator)
    }

    fun addValue(value: Any?) {
        // The list is cast without a check, so a target that is not a list fails here.
        val items = target as ArrayList<Any?>
        items.add(value)
    }

    fun addAllItems(source: Any?) {
        // A null source adds nothing.
        if (source == null) {
            return
        }
        val arrayList = target as ArrayList<Any?>
        when (source) {
            is Array<*> -> {
                val size = source.size
                // An empty array returns early; otherwise capacity grows once to the final size
                // before the copy.
                if (size == 0) {
                    return
                }
                val newSize = arrayList.size + size
                arrayList.ensureCapacity(newSize)
                Collections.addAll(arrayList, *source)
            }

            is Collection<*> -> arrayList.addAll(source)
            is Iterable<*> -> for (element in source) { arrayList.add(element) }
            is Iterator<*> -> while (source.hasNext()) { arrayList.add(source.next()) }
            else -> throw UnsupportedOperationException("Don't know how to spread ${source.javaClass}")
        }
    }

    override fun createInstance(): Any? {
        return when (kind) {
            // Kind 5 builds an empty EnumSet for the enum named by the type argument.
            5 -> {
                // For EnumSet<Color> the single type argument is the Color class, and the result
                // is an empty set. A raw EnumSet type, or a wildcard or variable argument, throws
                // JsonTypeException.
                val targetType = target as Type
                if (targetType !is ParameterizedType) {
                    throw JsonTypeException("Invalid EnumSet type: $targetType", 19)
                }
                val rawType = targetType.actualTypeArguments[0]
                if (rawType !is Class<*>) {
                    throw JsonTypeException("Invalid EnumSet type: $targetType", 19)
                }
                @Suppress("UNCHECKED_CAST")
                EnumSet.noneOf(rawType as Class<Nothing>)
            }

            else -> {
                // Every kind other than 5 treats the target as a no-argument constructor.
                val typedTarget = target as Constructor<*>
                try {
                    typedTarget.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionSupport.describe(typedTarget) + "' with no args",
                        e,
                    )
                } catch (e: InvocationTargetException) {
                    // The exception thrown inside the constructor is rethrown as the cause rather
                    // than the reflective wrapper.
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionSupport.describe(typedTarget) + "' with no args",
                        e.cause,
                    )
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.10.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e,
                    )
                }
            }
        }
    }

    override fun createWebView(webView: WebView): WebViewProviderBoundaryInterface =
        BoundaryReflection.castTo(
            WebViewProviderBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).createWebView(webView),
        ) as WebViewProviderBoundaryInterface

    override fun getStatics(): StaticsBoundaryInterface =
        BoundaryReflection.castTo(
            StaticsBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).statics,
        ) as StaticsBoundaryInterface

    /**
     * The feature names are returned as they are, with no boundary cast.
     */
    override fun supportedFeatures(): Array<String>? =
        (target as WebViewProviderFactoryBoundaryInterface).supportedFeatures

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface =
        BoundaryReflection.castTo(
            WebkitToCompatConverterBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).webkitToCompatConverter,
        ) as WebkitToCompatConverterBoundaryInterface

    /**
     * An expired session only sets the new-session flag. A session starts at once only if the
     * process importance is IMPORTANCE_FOREGROUND. Otherwise the start waits for the next activity
     * event.
     */
    fun checkSession() {
        val component = target as SessionComponent
        // The session methods all require the worker thread, which assertOnWorker checks.
        component.assertOnWorker()
        val host = component.host as MeasurementHost
        val prefs = host.prefs
        MeasurementHost.checkPrefsReady(prefs)
        if (prefs.isSessionExpired(System.currentTimeMillis())) {
            MeasurementHost.checkPrefsReady(prefs)
            prefs.startNewSession.set(true)
            val runningAppProcessInfo = ActivityManager.RunningAppProcessInfo()
            // getMyMemoryState fills the info for the current process, including its importance.
            ActivityManager.getMyMemoryState(runningAppProcessInfo)
            if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                val log = host.log
                MeasurementHost.checkLogReady(log)
                log.verbose.log("Detected application was in foreground")
                val sessionStartTime = System.currentTimeMillis()
                // The boot-relative time is read only when the flag is enabled; otherwise 0 is
                // passed to startSession.
                val bootTime = if (host.config.isFlagEnabled(null, FeatureFlags.sessionElapsedTime)) {
                    SystemClock.elapsedRealtime()
                } else {
                    0L
                }
                startSession(sessionStartTime, bootTime)
            }
        }
    }

    fun onSessionEvent(
        timeMillis: Long,
        elapsedMillis: Long,
    ) {
        val component = target as SessionComponent
        component.assertOnWorker()
        component.assertInitialized()
        val host = component.host as MeasurementHost
        val prefs = host.prefs
        MeasurementHost.checkPrefsReady(prefs)
        // An expired session also resets the stored identifiers, which checkSession does not do.
        if (prefs.isSessionExpired(timeMillis)) {
            MeasurementHost.checkPrefsReady(prefs)
            prefs.startNewSession.set(true)
            host.identityStore().resetIdentifiers()
        }
        MeasurementHost.checkPrefsReady(prefs)
        prefs.lastActivityTime.set(timeMillis)
        // The flag may already be set by checkSession, so a session can start here even when this
        // event did not find the session expired.
        if (prefs.startNewSession.get()) {
            startSession(timeMillis, elapsedMillis)
        }
    }

    fun startSession(
        timeMillis: Long,
        elapsedMillis: Long,
    ) {
        val component = target as SessionComponent
        component.assertOnWorker()
        val host = component.host as MeasurementHost
        // When the host is disabled, nothing is recorded and the new-session flag keeps its value.
        if (host.isEnabled()) {
            val prefs = host.prefs
            MeasurementHost.checkPrefsReady(prefs)
            prefs.lastActivityTime.set(timeMillis)
            val realtimeMillis = SystemClock.elapsedRealtime()
            val log = host.log
            MeasurementHost.checkLogReady(log)
            log.verbose.logWithValue("Session started, time", realtimeMillis)
            // The session id is the start time in whole seconds, so 12_345_678 ms gives 12_345.
            val sessionId = timeMillis / 1000
            val origin = "auto"
            val sessionStartEvent = "_s"
            val sessionIdName = "_sid"
            val recorder = host.recorder
            MeasurementHost.checkRecorderReady(recorder)
            // The id is stored as a user property before the start event, and the same id is put
            // in that event's bundle.
            recorder.setUserProperty(timeMillis, sessionId, origin, sessionIdName)
            MeasurementHost.checkPrefsReady(prefs)
            prefs.sessionId.set(sessionId)
            // Clearing the flag keeps onSessionEvent from starting another session until one is
            // found expired again.
            prefs.startNewSession.set(false)
            val rulesParam = "_ffr"
            val sessionBundle = Bundle()
            sessionBundle.putLong(sessionIdName, sessionId)
            MeasurementHost.checkRecorderReady(recorder)
            recorder.logEvent(timeMillis, elapsedMillis, sessionBundle, origin, sessionStartEvent)
            val rules = prefs.featureRules.get()
            // TextUtils.isEmpty treats null as empty, so the second event is logged only when
            // stored rules exist.
            if (!TextUtils.isEmpty(rules)) {
                val ffrBundle = Bundle()
                ffrBundle.putString(rulesParam, rules)
                MeasurementHost.checkRecorderReady(recorder)
                recorder.logEvent(timeMillis, elapsedMillis, ffrBundle, origin, "_ssr")
            }
        }
    }

    fun registerWindowLayoutListener(
        component: Any,
        clazz: ClassReference,
        activity: Activity,
        callback: ValueCallback,
    ): ListenerSubscription {
        // The proxy implements the Consumer interface loaded through the target class loader, and
        // its handler passes each value to the callback.
        val handler = ConsumerProxyHandler(clazz, callback)
        val interfaces = arrayOf(getConsumerClass())
        val loader = target as ClassLoader
        val listener = Proxy.newProxyInstance(loader, interfaces, handler)
        // The add and remove methods are found by name on the component's class; if either is
        // missing, NoSuchMethodException is thrown.
        val addListener = component.javaClass.getMethod("addWindowLayoutInfoListener", Activity::class.java, getConsumerClass())
        addListener.invoke(component, activity, listener)
        val removeListener = component.javaClass.getMethod("removeWindowLayoutInfoListener", getConsumerClass())
        // The subscription keeps the remove method, the component and the same proxy instance, so
        // it can later unregister exactly that listener.
        return ListenerSubscription(removeListener, component, listener)
    }

    @Throws(ClassNotFoundException::class)
    fun getConsumerClass(): Class<*> {
        val loader = target as ClassLoader
        // The class is loaded through the target loader on each call; this throws
        // ClassNotFoundException if that loader cannot see it.
        return loader.loadClass("java.util.function.Consumer")
    }

    companion object {
        @JvmStatic
        fun fromConsentCode(code: String?): TypedDelegate {
            // A null or empty code and any code longer than one character map to UNINITIALIZED; a
            // single character is looked up by ConsentCodes. The state is wrapped as kind 2.
            val result = if (TextUtils.isEmpty(code)) {
                ConsentState.UNINITIALIZED
            } else if (code!!.length <= 1) {
                ConsentCodes.fromCode(code[0])
            } else {
                ConsentState.UNINITIALIZED
            }
            return TypedDelegate(2, result)
        }
    }
}
