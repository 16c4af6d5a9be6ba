/*
 * Keeps string settings in the private "frostflare" SharedPreferences; load must run before get or
 * put, which otherwise fail on the unset store.
 */
package cn.britevia.frostflare

import android.content.Context
import android.content.SharedPreferences

class Prefs {
    private lateinit var sp: SharedPreferences
    fun load() { sp = AppContext.app.getSharedPreferences("frostflare", Context.MODE_PRIVATE) }
    fun get(key: String, default: String) = sp.getString(key, default) ?: default
    /**
     * apply updates memory at once and writes to disk in the background.
     */
    fun put(key: String, value: String) { sp.edit().putString(key, value).apply() }
}
