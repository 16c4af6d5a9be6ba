package cn.britevia.frostflare

import kotlinx.serialization.Serializable

/** A firmware release: its version, size and release notes. */
@Serializable
data class FwRelease(val version: String = "", val size: Long = 0, val notes: String = "") {
    /** True only when this release's semver is strictly newer than `running`, comparing
     *  major.minor.patch left-to-right. A malformed version on either side yields false.
     *  Lexicographic string compare would get e.g. 0.1.10 vs 0.1.9 wrong; compare each
     *  numeric part. */
    fun isNewerThan(running: String): Boolean {
        val a = parts(version) ?: return false
        val b = parts(running) ?: return false
        // The first differing part decides, so 1.2.0 beats 1.1.9. Equal versions return false.
        for (i in 0..2) if (a[i] != b[i]) return a[i] > b[i]
        return false
    }

    /** Parses "major.minor.patch" into three non-negative numbers, or null if malformed. */
    private fun parts(v: String?): List<Int>? {
        val segs = (v ?: "").split(".").mapNotNull { it.toIntOrNull() }
        // The dot count matters because mapNotNull silently drops bad segments. For example,
        // "1.2.x.3" still leaves three numbers but has three dots.
        return if (segs.size == 3 && segs.all { it >= 0 } && (v?.count { it == '.' } == 2)) segs else null
    }
}
