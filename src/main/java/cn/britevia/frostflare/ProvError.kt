/*
 * Exception subclass that carries only a message, with no cause attached.
 */
package cn.britevia.frostflare

class ProvError(message: String) : Exception(message)
