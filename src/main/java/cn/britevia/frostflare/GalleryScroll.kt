package cn.britevia.frostflare

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState

/** Per-tab scroll state for the gallery screen. */
internal class GalleryScroll {
    /**
     * The grid and lists are separate instances, so each tab keeps its own scroll position.
     */
    val mine = LazyGridState()
    val market = LazyListState()
    val shares = LazyListState()
}
