package cn.britevia.frostflare

/**
 * Rename an image. The cleaned name is sent; the name returned by the server is stored
 * locally, falling back to the cleaned name when it is blank.
 */
internal suspend fun renamePicture(name: String, img: LibraryImage, state: AppState) {
    val clean = cleanName(name)
    // An empty or unchanged name returns early, with no server call.
    if (clean.isEmpty() || clean == img.name) return
    try {
        val after = state.api().renameImage(img.id, clean)
        state.renamedLocally(img.id, after.name.ifBlank { clean })
        state.notice = S.get(S.pictureRenamed)
    } catch (e: Throwable) {
        // On failure the local name stays as it was and no notice shows.
        state.error = marketErrorText(e, state::message)
    }
}
