/*
 * Bundles the four callbacks that PictureCard's more-actions menu calls, one for each menu item.
 */
package cn.britevia.frostflare

internal class PictureMenu(
    val onRename: () -> Unit,
    val onOverlay: () -> Unit,
    val onShare: () -> Unit,
    val onDelete: () -> Unit,
)
