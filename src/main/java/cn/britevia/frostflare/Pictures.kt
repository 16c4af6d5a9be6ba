/*
 * Provides picture decoding and two pieces of picture UI. decodePicture sends GIF bytes to the Gif
 * decoder and everything else to the still decoder. PictureBusy shows a ring and a message while
 * state.pictureBusy holds a string key. PictureCard shows one library picture with its thumbnail
 * from state.thumbs, its name and its kind. It can also show a more-actions menu whose items call
 * the callbacks of a PictureMenu.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Decodes GIF bytes with [Gif] and anything else as a still picture. */
fun decodePicture(bytes: ByteArray): Frames? =
    if (Gif.isGif(bytes)) Gif.decode(bytes) else decodeStill(bytes)

/** The picture work in flight (reading, compressing, uploading, sending…) with a ring; nothing when idle. */
@Composable
fun PictureBusy(state: AppState) {
    // busy is a string key resolved through S.get, so the message follows the current language.
    val busy = state.pictureBusy ?: return
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        PendingRing(14.dp)
        Spacer(Modifier.width(8.dp))
        Text(S.get(busy), color = FF.textDim, fontSize = 12.sp)
    }
}

/** One library picture: its thumbnail, name and kind. A tap runs [onClick]; [menuItems] adds the "more" menu. */
@Composable
internal fun PictureCard(state: AppState, img: LibraryImage, onClick: () -> Unit, menuItems: PictureMenu? = null) {
    // Whether the dropdown is open. Each item closes it before running its action.
    var open by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(FF.surface).clickable(onClick = onClick).padding(6.dp)) {
        // The thumbnail box keeps the coaster image's aspect ratio on a black backing. The
        // thumbnail is cropped to fill it, and a missing thumbnail leaves the box black.
        Box(Modifier.fillMaxWidth().aspectRatio(CoasterImage.W.toFloat() / CoasterImage.H).clip(RoundedCornerShape(4.dp)).background(Color.Black)) {
            state.thumbs[img.id]?.let { Image(it, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f).padding(top = 4.dp)) {
                Text(img.name, color = FF.text, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Animated pictures show their frame count, and market pictures get a from-market
                // suffix after the kind.
                val kind = if (img.animated) S.get(S.picAnimShort).replace("%d", img.frames.toString()) else S.get(S.picStillShort)
                Text(if (img.fromMarket) "$kind · ${S.get(S.fromMarket)}" else kind, color = FF.textMute, fontSize = 11.sp, maxLines = 1)
            }
            // Without menu items no more-actions button or menu is shown.
            if (menuItems != null) Box {
                IconButton(onClick = { open = true }, modifier = Modifier.size(32.dp)) {
                    Icon(Icons.Default.MoreVert, S.get(S.moreActions), tint = FF.textDim)
                }
                DropdownMenu(open, { open = false }, containerColor = FF.surface) {
                    DropdownMenuItem({ Text(S.get(S.editOverlay)) }, { open = false; menuItems.onOverlay() })
                    DropdownMenuItem({ Text(S.get(S.rename)) }, { open = false; menuItems.onRename() })
                    // Sharing is disabled for pictures that came from the market.
                    DropdownMenuItem({ Text(S.get(S.shareToMarket)) }, { open = false; menuItems.onShare() }, enabled = !img.fromMarket)
                    DropdownMenuItem({ Text(S.get(S.delete)) }, { open = false; menuItems.onDelete() })
                }
            }
        }
    }
}
