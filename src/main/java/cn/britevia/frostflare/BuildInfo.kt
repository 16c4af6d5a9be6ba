/*
 * Holds the app's version name and numeric version code as compile-time constants.
 */
package cn.britevia.frostflare

object BuildInfo {
    const val VERSION_NAME = "0.5.15"
    const val VERSION_CODE = 515
}
