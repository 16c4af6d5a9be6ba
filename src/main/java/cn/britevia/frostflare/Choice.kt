package cn.britevia.frostflare

import androidx.compose.ui.graphics.vector.ImageVector

/** One selectable option: its value, label, icon and hint text. */
class Choice<T>(val value: T, val label: Str, val icon: ImageVector, val hint: Str)
