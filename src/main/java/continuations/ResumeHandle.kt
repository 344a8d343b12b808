/*
 * A marker interface with no methods; StartContinuation implements it.
 */
package continuations

interface ResumeHandle
