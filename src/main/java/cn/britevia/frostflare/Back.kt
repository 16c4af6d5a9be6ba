package cn.britevia.frostflare

import androidx.compose.runtime.Composable

/** Exit-confirmation window for back presses, in ms. */
const val EXIT_CONFIRM_MS = 2_000L

/**
 * Declared here; each platform target supplies its own actual implementation.
 */
@Composable
expect fun PlatformBackHandler(enabled: Boolean, onBack: () -> Unit)
