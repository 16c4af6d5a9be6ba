/*
 * Groups string constants naming device endpoints; the object holds no state or logic.
 */
package cn.britevia.frostflare

object Endpoint {
    const val FF_INFO = "ff-info"
    const val VERSION = "proto-ver"
    const val SESSION = "prov-session"
    const val CONFIG = "prov-config"
    const val FF_WIFI = "ff-wifi"
    const val FF_BIND = "ff-bind"
}
