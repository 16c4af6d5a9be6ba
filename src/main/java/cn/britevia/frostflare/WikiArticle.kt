package cn.britevia.frostflare

/** One bilingual help article: a title and a Markdown body. */
class WikiArticle(val title: Str, val body: Str)
