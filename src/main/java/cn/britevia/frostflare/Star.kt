package cn.britevia.frostflare

/** Background star: position, alpha and big flag. */
private data class Star(val x: Float, val y: Float, val a: Float, val big: Boolean)
