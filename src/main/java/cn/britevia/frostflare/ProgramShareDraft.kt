/*
 * Compose-observed state for sharing one program: an editable note seeded from it, a busy flag and
 * an error.
 */
package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class ProgramShareDraft(val program: ProgramView) {
    var note by mutableStateOf(program.note)
    var busy by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)
}
