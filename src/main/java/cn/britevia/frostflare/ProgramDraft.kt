/*
 * Holds an editable copy of a ProgramDef as separate Compose state fields, so each edit can
 * trigger recomposition. Every read of def, issues and ready rebuilds the program and checks it
 * again from the current state. The point editors replace pts with a new list instead of changing
 * it in place, which is what lets mutableStateOf see the change. Point 0 can never be removed and
 * its minute can never be changed.
 */
package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.math.round

/**
 * The editable program, held as Compose state.
 */
class ProgramDraft(
    val editing: ProgramView?,
    start: ProgramDef,
    val sourceListing: String? = null,
    startNote: String = "",
) {
    var name by mutableStateOf(start.name)
    var note by mutableStateOf(startNote)
    var cat by mutableStateOf(start.cat)
    var comp by mutableStateOf(start.comp)
    var end by mutableStateOf(start.end)
    /**
     * An empty starting list is replaced by one default point, so addPoint always has a last point
     * to read.
     */
    var pts by mutableStateOf(start.pts.ifEmpty { listOf(ProgramPoint(0, 58.0)) })
    var busy by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)

    val def get() = ProgramDef(cleanProgramName(name), cat, comp, end, pts)
    val issues get() = programIssues(def)
    val cleanNote get() = note.replace(Regex("\\s+"), " ").trim()
    val noteTooLong get() = codePointCount(cleanNote) > 60
    val ready get() = issues.isEmpty() && !noteTooLong && !busy

    fun addPoint() {
        // Caps the list at five points, as POINTS_COUNT does, and places the new point 60 minutes
        // after the last one (at most 1440) with the same temperature.
        if (pts.size >= 5) return
        val last = pts.last()
        pts = pts + ProgramPoint((last.min + 60).coerceAtMost(1440), last.c)
    }
    fun removePoint(i: Int) {
        // Index 0 and the only remaining point are both kept.
        if (i == 0 || pts.size <= 1) return
        pts = pts.filterIndexed { idx, _ -> idx != i }
    }
    fun setMinute(i: Int, min: Int) {
        if (i == 0) return
        // Only clamps the minute to 1..1440 and does not reorder points; out-of-order minutes show
        // up through issues.
        pts = pts.mapIndexed { idx, p -> if (idx == i) p.copy(min = min.coerceIn(1, 1440)) else p }
    }
    /**
     * Example: 61.3 becomes round(122.6) / 2 = 61.5, which is then clamped to -10..75 so that it
     * passes both TEMP_RANGE and TEMP_STEP.
     */
    fun setTemp(i: Int, c: Double) {
        // Rounded to half-degree steps
        val r = (round(c * 2) / 2).coerceIn(-10.0, 75.0)
        pts = pts.mapIndexed { idx, p -> if (idx == i) p.copy(c = r) else p }
    }

    companion object {
        /**
         * Holds the same values as ProgramDef's parameter defaults.
         */
        val BLANK = ProgramDef("", ProgramCat.HOT, true, ProgramEnd.HOLD, listOf(ProgramPoint(0, 58.0)))
    }
}
