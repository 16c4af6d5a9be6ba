package cn.britevia.frostflare

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * One entry of the picture market.
 */
@Serializable
data class MarketListing(
    val id: String,
    val title: String = "",
    val category: String = "other",
    val kind: String = "still",
    val frames: Int = 1,
    val bytes: Int = 0,
    val author: String? = null,
    val adds: Int = 0,
    val publishedAt: Long? = null,
    val thumb: String = "",
    val inLibrary: Boolean = false,
    val mine: Boolean = false,
    /** pending / live / rejected / takendown / withdrawn. */
    val status: String? = null,
    val reason: String? = null,
    val createdAt: Long? = null,
    val reviewedAt: Long? = null,
    val sourceImageId: String? = null,
    /** Raw overlay JSON, turned into a layout by [layout]. */
    val overlay: JsonObject? = null,
    val pendingTitle: String? = null,
    val titleReason: String? = null,
    val official: Boolean = false,
    val origin: ListingOrigin? = null
) {
    /** The credit shown beside the title. */
    val byWhom: String
        get() = listingAuthor(author, official, origin)

    /**
     * Rebuilt from [overlay] on every read rather than stored, so callers that use it repeatedly
     * should keep the result.
     */
    val layout: CustomLayout
        get() = CustomLayout.forPicture(overlay)

    /**
     * Only the exact kind "anim" counts; the default "still" and any other value are treated as a
     * still picture.
     */
    val animated: Boolean
        get() = kind == "anim"

    /** Listings that have a status but are not live. */
    val thumbNeedsLogin: Boolean
        get() = status != null && status != STATUS_LIVE

    /** Published or in review. */
    val active: Boolean
        get() = status == STATUS_PENDING || status == STATUS_LIVE

    /**
     * Statuses are matched as exact strings. An unlisted status makes [thumbNeedsLogin] true and
     * [active] false; a null status makes both false.
     */
    companion object {
        const val STATUS_PENDING = "pending"
        const val STATUS_LIVE = "live"
        const val STATUS_REJECTED = "rejected"
        const val STATUS_TAKENDOWN = "takendown"
        const val STATUS_WITHDRAWN = "withdrawn"
    }
}
