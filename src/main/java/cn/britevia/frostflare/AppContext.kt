package cn.britevia.frostflare

import android.content.Context

/**
 * Holds the application context for code that needs one outside an Activity.
 */
object AppContext {
    /**
     * Must be set before the first read, or access throws UninitializedPropertyAccessException.
     */
    lateinit var app: Context
}
