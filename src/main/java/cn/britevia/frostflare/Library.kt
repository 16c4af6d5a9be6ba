package cn.britevia.frostflare

import kotlinx.serialization.Serializable

// The user's collection of library images.
@Serializable
data class Library(
    val images: List<LibraryImage> = emptyList(),
    // Defaults to 50; kept in the serialized form.
    val max: Int = 50,
)
