/*
 * Lists the marketplace sort orders; each id is the value MarketQuery.params sends as sort.
 */
package cn.britevia.frostflare

enum class MarketSort(val id: String) { HOT("hot"), NEW("new"), RANDOM("random") }
