/*
 * Groups URL constants. FF and ACCOUNT repeat the BASE text instead of building on it, so a host
 * change must edit each one.
 */
package cn.britevia.frostflare

object Endpoints {
    const val BASE = "https://api.service.example"
    const val FF = "https://api.service.example/ff"
    const val ACCOUNT = "https://api.service.example/api"
    /**
     * This constant uses a different host from the other three.
     */
    const val ACCOUNT_PAGE = "https://service.example/account/"
}
