/*
 * Lists the two end values that programIssues accepts.
 */
package cn.britevia.frostflare

object ProgramEnd { const val HOLD = "hold"; const val OFF = "off" }
