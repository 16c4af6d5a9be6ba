/*
 * Holds a bilingual title, blurb and articles, which wikiShown filters per query.
 */
package cn.britevia.frostflare

class WikiSection(val title: Str, val blurb: Str, val articles: List<WikiArticle>)
