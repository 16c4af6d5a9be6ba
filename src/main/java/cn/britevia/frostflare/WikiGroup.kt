package cn.britevia.frostflare

/** The two Wiki halves — each has its own sections. */
enum class WikiGroup { APP, DEVICE }
