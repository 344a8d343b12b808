/*
 * A visitor with one method per declaration kind, each taking an extra data value and returning
 * any result, plus factories for properties and function bindings. Getters, setters and
 * constructors are FunctionDeclarations and so can all become function callables.
 */
package descriptors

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
import types.TypeParameterDeclaration

/**
 * Getters, setters and constructors implement this marker.
 */
interface FunctionDeclaration

/**
 * Every method passes through the caller's data value and may return null. In the tests, getters,
 * setters and constructors yield a FunctionCallable, classes and value parameters yield null, and
 * createProperty picks its wrapper by receiver count and mutability.
 */
interface DeclarationVisitor {
    fun visitClass(declaration: ClassDeclaration, data: Any?): Any?
    fun visitSetter(setter: SetterDeclaration, data: Any?): Any?
    fun visitTypeAlias(declaration: TypeAliasDeclaration, data: Any?): Any?
    fun visitModule(declaration: ModuleDeclaration, data: Any?): Any?
    fun visitPackageView(declaration: PackageViewDeclaration, data: Any?): Any?
    fun visitPackageFragment(declaration: PackageFragmentDeclaration, data: Any?): Any?
    fun visitConstructor(constructor: ConstructorDeclaration, data: Any?): Any?
    fun visitValueParameter(declaration: ValueParameterDeclaration, data: Any?): Any?
    fun visitGetter(getter: GetterDeclaration, data: Any?): Any?
    fun visitReceiverParameter(declaration: ReceiverParameterDeclaration, data: Any?): Any?
    fun visitTypeParameter(declaration: TypeParameterDeclaration, data: Any?): Any?
    fun createProperty(property: PropertyDeclaration, data: Any?): Any?
    fun createBinding(function: FunctionDeclaration, data: Any?): Any?
}
