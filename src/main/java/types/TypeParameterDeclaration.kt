/*
 * An empty class for type parameter declarations, which DeclarationVisitor visits.
 */
package types

class TypeParameterDeclaration
