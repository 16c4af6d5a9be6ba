package cn.britevia.frostflare

/** Power modes by id; unknown ids fall back to STANDARD. */
enum class PowerMode(val id: String) {
    STANDARD("standard"),
    SILENT("silent"),
    ECO("eco"),
    TURBO("turbo");

    companion object {
        /**
         * A null id or one with different case also maps to STANDARD.
         */
        fun of(id: String?) = entries.firstOrNull { it.id == id } ?: STANDARD
    }
}
