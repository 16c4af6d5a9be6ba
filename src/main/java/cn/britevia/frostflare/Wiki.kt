package cn.britevia.frostflare

fun wikiSections(group: WikiGroup): List<WikiSection> = when (group) {
    WikiGroup.APP -> WikiApp.sections
    WikiGroup.DEVICE -> WikiDevice.sections
}

private val BULLET = Regex("""^\s*(-|\d+\.)\s""")
private val QUANT_BULLET = Regex("""^(\s*(?:-|\d+\.)\s+)\[Q] """)

/**
 * Unless [quant], drops bullets marked `[Q] ` together with their indented
 * continuation lines; the marker itself is always stripped from what is kept.
 */
fun wikiForAccount(body: String, quant: Boolean): String {
    val out = mutableListOf<String>()
    var skipping = false
    for (line in body.lines()) {
        val starter = BULLET.containsMatchIn(line)
        // An indented, non-blank, non-bullet line continues the bullet above and keeps its skip
        // state. Blank or flush-left lines end it.
        val blockExtra = !starter && line.isNotBlank() && line[0].isWhitespace()
        if (starter) {
            // Every bullet decides afresh, so a plain bullet ends a skipped [Q] block.
            skipping = !quant && QUANT_BULLET.containsMatchIn(line)
        } else if (!blockExtra) {
            skipping = false
        }
        // Keeps the indent and marker and drops the tag: "  - [Q] Foo" becomes "  - Foo".
        if (!skipping) out += QUANT_BULLET.replace(line, "$1")
    }
    return out.joinToString("\n")
}

// ── Search + preview ─────────────────────────────────────────────────

fun wikiShown(group: WikiGroup, query: String, quant: Boolean = false): List<WikiShownSection> =
    wikiSections(group).mapNotNull { section ->
        val entries = section.articles.map { a ->
            WikiEntry(S.get(a.title), wikiForAccount(S.get(a.body), quant))
        }.filter { wikiMatches(it, query) }
        // Matching runs on the already filtered body, so dropped [Q] text never matches. Sections
        // left empty are omitted.
        if (entries.isEmpty()) null else WikiShownSection(
            title = S.get(section.title),
            blurb = S.get(section.blurb),
            entries = entries,
        )
    }

fun wikiMatches(e: WikiEntry, query: String): Boolean {
    val q = query.trim()
    // A blank or whitespace-only query matches every entry.
    if (q.isEmpty()) return true
    return e.title.contains(q, ignoreCase = true) || e.body.contains(q, ignoreCase = true)
}

/**
 * The first substantive line of a body, stripped of the markup the articles
 * use for layout. Skips short lines, `#` headings and `|` table rows; falls
 * back to the first non-blank line.
 */
fun wikiPreview(body: String): String {
    val prose = body.lineSequence()
        .map { it.trim() }
        .filter { it.isNotBlank() }
        .toList()
    val pick = prose.firstOrNull { it.length > 8 && !it.startsWith("#") && !it.startsWith("|") }
        ?: prose.firstOrNull() ?: ""
    // Strips bold and code marks, then one leading list or quote marker.
    return pick.replace("**", "").replace("`", "")
        .removePrefix("- ").removePrefix("> ").trim()
}

/** Builds a bilingual article; both bodies are trimIndent-ed. */
internal fun a(zhTitle: String, enTitle: String, zh: String, en: String): WikiArticle =
    WikiArticle(Str(zhTitle, enTitle), Str(zh.trimIndent(), en.trimIndent()))

internal fun sec(
    zhTitle: String, enTitle: String, zhBlurb: String, enBlurb: String, vararg articles: WikiArticle,
): WikiSection = WikiSection(Str(zhTitle, enTitle), Str(zhBlurb, enBlurb), articles.toList())
