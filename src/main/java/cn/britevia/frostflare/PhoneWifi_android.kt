package cn.britevia.frostflare

/**
 * The Android scanner is bound to the application context held by AppContext.
 */
actual fun phoneWifi(): PhoneWifi = AndroidPhoneWifi(AppContext.app)
