/*
 * Builds the lazy-list item shown when there are no shares: an EmptyState with a public icon, a
 * title and a hint, and an action that switches the gallery to the MINE tab.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Public
import androidx.compose.runtime.Composable

internal fun SharesEmptyItem(state: AppState): @Composable LazyItemScope.() -> Unit = {
            val icon = Icons.Default.Public
            val title =
                S.get(S.sharesEmpty)
            val subtitle =
                S.get(
                    S.sharesEmptyHint
                )
            val action = S.get(S.goMine)
            val onAction = { state.galleryTab = GalleryTab.MINE }
            EmptyState(
                icon = icon,
                title = title,
                subtitle = subtitle,
                actionLabel = action,
                onAction,
            )
        }
