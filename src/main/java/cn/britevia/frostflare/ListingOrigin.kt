package cn.britevia.frostflare

import kotlinx.serialization.Serializable

/// Author of a listing, if known.
@Serializable
data class ListingOrigin(val author: String? = null)
