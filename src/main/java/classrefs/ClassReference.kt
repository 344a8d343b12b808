/*
 * Holds a Java Class object; ConsumerProxyHandler casts accepted values with it.
 */
package classrefs

class ClassReference(val jClass: Class<*>)
