package cn.britevia.frostflare

/** Decode each picked source into [Frames]; sources that fail to decode are dropped. */
internal suspend fun pickAndDecodeManyFrames(picked: List<ByteArray>): List<Frames> =
    picked.mapNotNull { decodePicture(it) }
