/*
 * Maps stored repeat ids to values, defaulting to DAILY for unknown or null ids.
 */
package cn.britevia.frostflare

enum class Repeat(val id: String) {
    ONCE("once"), DAILY("daily"), WEEKDAYS("weekdays"), WEEKENDS("weekends");
    companion object { fun of(id: String?) = entries.firstOrNull { it.id == id } ?: DAILY }
}
