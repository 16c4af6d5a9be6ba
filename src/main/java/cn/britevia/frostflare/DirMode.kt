package cn.britevia.frostflare

enum class DirMode(val id: String) {
    /**
     * Ids match exactly and case-sensitively; an unknown or renamed id reads back as AUTO.
     */
    AUTO("auto"), COOL("cool"), HEAT("heat");
    /** Looks a mode up by its id, falling back to [AUTO]. */
    companion object { fun of(id: String) = entries.firstOrNull { it.id == id } ?: AUTO }
}
