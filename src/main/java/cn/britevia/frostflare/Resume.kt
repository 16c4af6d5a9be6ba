package cn.britevia.frostflare

import androidx.compose.runtime.mutableIntStateOf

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
