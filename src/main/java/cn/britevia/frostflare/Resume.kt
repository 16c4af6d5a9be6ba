package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue

// Process-lifetime resume counter; not persisted, so it resets when the process dies.
object Resume {
    /**
     * Compose state, so readers recompose on each bump; only bump writes it.
     */
    var count by mutableIntStateOf(0)
        private set

    fun bump() {
        count += 1
    }
}
