package cn.britevia.frostflare

import kotlinx.serialization.Serializable

/// Result of adding a marketplace item to the library.
@Serializable
data class MarketAdd(
    val image: LibraryImage? = null,
    val alreadyInLibrary: Boolean = false,
    val adds: Int = 0,
)
