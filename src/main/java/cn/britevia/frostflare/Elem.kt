/*
 * Lists three display elements: time, date and weather.
 */
package cn.britevia.frostflare

enum class Elem { TIME, DATE, WEATHER }
