package cn.britevia.frostflare

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable

/** Handles system back with [onBack] while [enabled]. */
@Composable
fun PlatformBackHandler(enabled: Boolean, onBack: () -> Unit) {
    // While enabled is false, back presses are not intercepted here.
    BackHandler(enabled, onBack)
}
