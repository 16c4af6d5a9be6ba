package cn.britevia.frostflare

/** Decodes GIF bytes with [Gif] and anything else as a still picture. */
fun decodePicture(bytes: ByteArray): Frames =
    if (Gif.isGif(bytes)) Gif.decode(bytes) else decodeStill(bytes)
