/*
 * Exercises TypedDelegate in its other modes, each built with its own integer kind and argument.
 * The cases are: building callables from declarations, wrapping a WebView provider factory's
 * handlers, building event stores, and spreading values into a list. Also covered are creating
 * instances from generic types and constructors, and registering a window layout listener on a
 * component.
 */
package adapters

import android.app.Activity
import android.webkit.WebView
import callables.CallableContainer
import callables.FunctionCallable
import callables.MutablePropertyNoReceiver
import callables.MutablePropertyOneReceiver
import callables.MutablePropertyTwoReceivers
import callables.PropertyNoReceiver
import callables.PropertyOneReceiver
import callables.PropertyTwoReceivers
import classrefs.ClassReference
import declarations.ClassDeclaration
import declarations.ConstructorDeclaration
import declarations.GetterDeclaration
import declarations.PropertyDeclaration
import declarations.ReceiverParameterDeclaration
import declarations.SetterDeclaration
import declarations.ValueParameterDeclaration
import jsonio.JsonTypeException
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import reflection.ReflectionSupport
import storage.EventStore
import storage.SchemaMigrator
import storage.StoreConfig
import java.lang.reflect.InvocationHandler
import java.util.EnumSet
import java.util.function.Consumer

@RunWith(RobolectricTestRunner::class)
class TypedDelegateReflectionTest {
    @Test
    fun visitorBuildsCallablesByReceiversAndMutability() {
        val container = CallableContainer()
        val visitor = TypedDelegate(container)
        val receiver = ReceiverParameterDeclaration()
        // The order matches the properties below: the three receiver shapes read-only, then the
        // same three mutable.
        val expected = listOf(
            PropertyNoReceiver::class, PropertyOneReceiver::class, PropertyTwoReceivers::class,
            MutablePropertyNoReceiver::class, MutablePropertyOneReceiver::class, MutablePropertyTwoReceivers::class,
        )
        // For each mutability: no receiver, extension receiver only, then dispatch plus extension,
        // where two receivers pick the TwoReceivers wrapper.
        val properties = listOf(false, true).flatMap { mutable ->
            listOf(PropertyDeclaration(null, null, mutable), PropertyDeclaration(null, receiver, mutable), PropertyDeclaration(receiver, receiver, mutable))
        }
        val built = properties.map { visitor.createProperty(it, null) }
        assertEquals(expected, built.map { it!!::class })
        // Index 4 is mutable with one receiver. MutablePropertyOneReceiver extends
        // PropertyOneReceiver, so the cast holds, and the wrapper must keep the same declaration
        // and container.
        assertSame(properties[4], (built[4] as PropertyOneReceiver).property)
        assertSame(container, (built[4] as PropertyOneReceiver).container)
        val getter = GetterDeclaration()
        assertSame(getter, (visitor.visitGetter(getter, null) as FunctionCallable).function)
        assertTrue(visitor.visitSetter(SetterDeclaration(), null) is FunctionCallable)
        assertTrue(visitor.visitConstructor(ConstructorDeclaration(), null) is FunctionCallable)
        // Declarations that yield no callable give null.
        assertNull(visitor.visitClass(ClassDeclaration(), null))
        assertNull(visitor.visitValueParameter(ValueParameterDeclaration(), null))
    }

    @Test
    fun webViewFactoryWrapsTheProvidersHandlers() {
        // Each handler answers every call, toString included, with its own name, so toString on a
        // result shows which handler it wraps.
        fun handler(name: String) = InvocationHandler { _, _, _ -> name }
        val factory = TypedDelegate(7, object : WebViewProviderFactoryBoundaryInterface {
            override val profileStore = handler("profiles")
            override fun createWebView(webView: WebView) = handler("webview")
            override val statics = handler("statics")
            override val supportedFeatures: Array<String>? = arrayOf("A")
            override val webkitToCompatConverter = handler("converter")
        })
        val webView = WebView(Robolectric.buildActivity(Activity::class.java).get())
        // Names and calls must line up in order: profile store, WebView, statics, then converter.
        assertEquals(
            listOf("profiles", "webview", "statics", "converter"),
            listOf(factory.getProfileStore(), factory.createWebView(webView), factory.getStatics(), factory.getWebkitToCompatConverter()).map { it.toString() },
        )
        // The features array is compared by its contents.
        assertArrayEquals(arrayOf("A"), factory.supportedFeatures())
    }

    @Test
    fun getBuildsANewEventStoreEachCall() {
        val migrator = SchemaMigrator()
        val provider = TypedDelegate(1, factories.SchemaMigratorProvider { migrator })
        val first = provider.get() as EventStore
        // A second call must return a different store, so get has to build a new one each time
        // rather than cache it.
        assertNotSame(first, provider.get())
        // The store must use the shared default config and the provider's migrator.
        assertSame(StoreConfig.defaultConfig, first.config)
        assertSame(migrator, first.migrator)
    }

    @Test
    fun addAllItemsSpreadsEachSupportedSource() {
        val list = TypedDelegate(2)
        list.addValue(1)
        list.addAllItems(arrayOf(2, 3))
        list.addAllItems(listOf(4))
        list.addAllItems(Iterable { listOf(5).iterator() })
        list.addAllItems(listOf(6).iterator())
        // A null source adds nothing.
        list.addAllItems(null)
        // Values come out in call order: the single value first, then each source spread in turn.
        assertEquals(listOf(1, 2, 3, 4, 5, 6), list.target)
        val error = assertThrows(UnsupportedOperationException::class.java) { list.addAllItems(7) }
        // The message names the value's type through Class.toString, which is why it carries the
        // word class.
        assertEquals("Don't know how to spread class java.lang.Integer", error.message)
    }

    enum class Color { RED }

    /**
     * These fields exist only for their declared generic types, which reflection reads; they are
     * never assigned.
     */
    class Holder<T : Enum<T>> {
        lateinit var colors: EnumSet<Color>
        lateinit var variable: EnumSet<T>
    }

    abstract class Shape

    /**
     * Its constructor always throws, so construction failure can be checked.
     */
    class Broken {
        init {
            throw IllegalStateException("broken")
        }
    }

    @Test
    fun createInstanceBuildsEnumSetsAndCallsConstructors() {
        // The colors field's generic type is EnumSet<Color>, so the element type is known and the
        // result is an empty set of Color.
        val enumSet = TypedDelegate(5, Holder::class.java.getDeclaredField("colors").genericType).createInstance()
        assertEquals(EnumSet.noneOf(Color::class.java), enumSet)
        // Kind 6 calls the given constructor.
        assertTrue(TypedDelegate(6, ArrayList::class.java.getConstructor()).createInstance() is ArrayList<*>)
    }

    @Test
    fun createInstanceReportsBadTypesAndFailingConstructors() {
        // Raw EnumSet and EnumSet<T> name no concrete enum, so both must be rejected with
        // JsonTypeException.
        for (type in listOf(EnumSet::class.java, Holder::class.java.getDeclaredField("variable").genericType)) {
            assertThrows(JsonTypeException::class.java) { TypedDelegate(5, type).createInstance() }
        }
        val thrown = assertThrows(RuntimeException::class.java) { TypedDelegate(6, Broken::class.java.getConstructor()).createInstance() }
        // Because the cause's message is checked, the cause must be the constructor's own
        // exception.
        assertEquals("broken", thrown.cause!!.message)
        val abstract = Shape::class.java.getDeclaredConstructor()
        val error = assertThrows(RuntimeException::class.java) { TypedDelegate(6, abstract).createInstance() }
        // An abstract class cannot be instantiated. The message must contain the describe form,
        // which here is adapters.TypedDelegateReflectionTest$Shape().
        assertTrue(error.message!!.contains(ReflectionSupport.describe(abstract)))
    }

    /**
     * Provides the add and remove listener methods that the registrar uses, recording the activity
     * and listeners so the test can inspect them.
     */
    class Component {
        var activity: Activity? = null
        val listeners = mutableListOf<Consumer<Any?>>()

        fun addWindowLayoutInfoListener(activity: Activity, listener: Consumer<Any?>) {
            this.activity = activity
            listeners.add(listener)
        }

        fun removeWindowLayoutInfoListener(listener: Consumer<Any?>) {
            listeners.remove(listener)
        }
    }

    @Test
    fun windowLayoutListenerReachesTheCallbackUntilDisposed() {
        val component = Component()
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val values = mutableListOf<Any?>()
        val registrar = TypedDelegate(13, javaClass.classLoader)
        // Values are cast to String before they reach the callback.
        val subscription = registrar.registerWindowLayoutListener(component, ClassReference(String::class.java), activity, callbacks.ValueCallback { values.add(it) })
        assertSame(activity, component.activity)
        // Calling the registered listener directly shows that values reach the callback.
        component.listeners.single().accept("x")
        assertEquals(listOf("x"), values)
        // Removal finds the listener by equals, so dispose must pass back the same listener that
        // was added.
        subscription.dispose()
        assertTrue(component.listeners.isEmpty())
    }
}
