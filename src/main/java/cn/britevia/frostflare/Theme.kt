/*
 * Wraps content in a Material 3 dark color scheme whose listed roles all take their colors from
 * FF.
 */
package cn.britevia.frostflare

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not passed here, such as tertiary, keep the darkColorScheme defaults, and primary text
 * sits on the FF.bg color.
 */
@Composable
fun FrostflareTheme(content: @Composable () -> Unit) = MaterialTheme(
    colorScheme = darkColorScheme(
        primary = FF.focus, onPrimary = FF.bg, secondary = FF.circuit,
        background = FF.bg, onBackground = FF.text,
        surface = FF.surface, onSurface = FF.text,
        surfaceVariant = FF.hairline, onSurfaceVariant = FF.textDim,
        error = FF.alert),
    content = content)
