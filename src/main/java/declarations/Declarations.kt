/*
 * Empty declaration classes, three of which are function declarations. PropertyDeclaration records
 * its receivers and mutability, which decide the callable wrapper built for it.
 */
package declarations

import descriptors.FunctionDeclaration

class ClassDeclaration

class ModuleDeclaration

class PackageFragmentDeclaration

class PackageViewDeclaration

class ReceiverParameterDeclaration

class TypeAliasDeclaration

class ValueParameterDeclaration

class GetterDeclaration : FunctionDeclaration

class SetterDeclaration : FunctionDeclaration

class ConstructorDeclaration : FunctionDeclaration

class PropertyDeclaration(
    val dispatchReceiver: ReceiverParameterDeclaration?,
    val extensionReceiver: ReceiverParameterDeclaration?,
    val isMutable: Boolean,
)
