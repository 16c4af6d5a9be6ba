package cn.britevia.frostflare

/**
 * A section reduced to what survived for this build and this query — the
 * shape both Wiki screens render. Empty sections simply have no element.
 */
data class WikiShownSection(
    val title: String,
    val blurb: String,
    val entries: List<WikiEntry>,
)
