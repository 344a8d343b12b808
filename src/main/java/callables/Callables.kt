/*
 * Callable wrappers built from declarations: one for functions, and three property classes split
 * by receiver count (none, one or two). Each property class has a mutable subclass, so a mutable
 * wrapper can be used wherever the read-only one is expected. Every wrapper keeps its container
 * and its declaration.
 */
package callables

import declarations.PropertyDeclaration
import descriptors.FunctionDeclaration

class CallableContainer

class FunctionCallable(val container: CallableContainer, val function: FunctionDeclaration)

open class PropertyNoReceiver(val container: CallableContainer, val property: PropertyDeclaration)

class MutablePropertyNoReceiver(container: CallableContainer, property: PropertyDeclaration) : PropertyNoReceiver(container, property)

open class PropertyOneReceiver(val container: CallableContainer, val property: PropertyDeclaration)

class MutablePropertyOneReceiver(container: CallableContainer, property: PropertyDeclaration) : PropertyOneReceiver(container, property)

open class PropertyTwoReceivers(val container: CallableContainer, val property: PropertyDeclaration)

class MutablePropertyTwoReceivers(container: CallableContainer, property: PropertyDeclaration) : PropertyTwoReceivers(container, property)
