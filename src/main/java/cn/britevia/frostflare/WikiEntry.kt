package cn.britevia.frostflare

/** One article as shown: its title and body in the current language, [Q] parts already settled. */
data class WikiEntry(val title: String, val body: String)
