package cn.britevia.frostflare

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

// ----- Model ----------------------------------------------------------------

// One library image: an imported still or GIF, or one made from a market template.
// `kind` is read as a plain comparison: `anim` is animated, anything else is treated
// as still.
@Serializable
data class LibraryImage(
    val id: String,
    // The user's own name for it.
    val name: String = "",
    // "still" or "anim"; see the class note.
    val kind: String = "still",
    // The size in bytes.
    val bytes: Int = 0,
    // The frame count.
    val frames: Int = 1,
    val createdAt: Long = 0L,
    // "upload" for an import; "market" for one made from a market template.
    val origin: String = "upload",
    // The market template it came from, if any.
    val marketId: String? = null,
    val overlay: JsonObject? = null,
) {
    /**
     * Exact, case-sensitive match; "Anim" reads as still, and `frames` is never consulted.
     */
    val animated: Boolean get() = kind == "anim"
    /**
     * Only the exact string "market" counts, whatever `marketId` holds; an image with a `marketId`
     * but another origin reads as not from the market.
     */
    val fromMarket: Boolean get() = origin == "market"

    // The layout built from this image's overlay.
    val layout: CustomLayout get() = CustomLayout.forPicture(overlay)
}
