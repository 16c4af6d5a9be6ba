package cn.britevia.frostflare

/** Background star: position, alpha and big flag. */
internal data class Star(val x: Float, val y: Float, val alpha: Float, val big: Boolean)
