package cn.britevia.frostflare

/** Decode each picked source into [Frames]; sources that fail to decode are dropped. */
internal suspend fun decodePictures(picked: List<ByteArray>): List<Frames> =
    picked.mapNotNull { decodePicture(it) }
