/*
 * A marker interface with no members.
 */
package f4

interface UserAgentSource
