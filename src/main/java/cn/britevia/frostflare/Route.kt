/*
 * Declares a plain enum of route constants that carries no data or behaviour.
 */
package cn.britevia.frostflare

enum class Route {
    LOGIN, DEVICES, DEVICE, DEVICE_SETTINGS, SETTINGS, WIKI, ADD, CROP, GIF, WATCHLIST, LIBRARY, WIFI, PICTURE, PICK, LISTING,
    ACTIVATE, OVERLAY, PROGRAMS, PROGRAM_EDIT, PROG_MARKET,
}
