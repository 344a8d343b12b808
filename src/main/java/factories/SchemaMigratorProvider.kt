/*
 * A single-method supplier of a SchemaMigrator that can be written as a lambda.
 */
package factories

import storage.SchemaMigrator

fun interface SchemaMigratorProvider {
    fun get(): SchemaMigrator
}
