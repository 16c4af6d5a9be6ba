package cn.britevia.frostflare

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Grid cell content: a [PictureCard] that opens the picture's preview, with its rename / overlay /
 * share / delete menu. A plain function, so the grid's item builder can call it.
 */
internal fun PictureCardItem(

    items: List<Any?>,
    state: AppState,
    renaming: MutableState<LibraryImage?>,
    deleting: MutableState<LibraryImage?>,
  ): @Composable LazyGridItemScope.(Int) -> Unit = {
      val img = items[it] as LibraryImage
      val onSelect = { state.openPreview(img, false) }
      val onRequestRename = { renaming.value = img }
      val onEditOverlay = { state.openOverlayForImage(img) }
      val onShare = { state.market.openShare(img) }
      val onRequestDelete = { deleting.value = img }
      PictureCard(
        state,
        img,
        onSelect,
        menuItems = PictureMenu(
          onRequestRename,
          onEditOverlay,
          onShare,
          onRequestDelete,
        ),
      )
    }
