// Stands in for the server's picture library (/ff/images…): each account's uploaded JPEG stills
// and FFA1 animation packs, their bytes, thumbnails, names and overlays, at most 50.
package cn.britevia.frostflare.stubs

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonObject

internal const val LIBRARY_MAX = 50
private const val COASTER_BYTES = 1_044_480

internal class Image(val id: String, val bytes: ByteArray, val animated: Boolean, val frames: Int, var name: String,
                     val origin: String = "upload", val marketId: String? = null, var overlay: JsonObject? = null) {
    val createdAt = now()
    fun json() = obj("id" to id, "name" to name, "kind" to if (animated) "anim" else "still", "bytes" to bytes.size,
        "frames" to frames, "createdAt" to createdAt, "origin" to origin, "marketId" to marketId, "overlay" to overlay)
}

private fun u16(b: ByteArray, i: Int) = (b[i].toInt() and 0xFF) or (b[i + 1].toInt() and 0xFF shl 8)
private fun u32(b: ByteArray, i: Int) = (0 until 4).fold(0L) { v, k -> v or ((b[i + k].toLong() and 0xFF) shl (8 * k)) }
private fun isJpeg(b: ByteArray) = b.size > 3 && b[0] == 0xFF.toByte() && b[1] == 0xD8.toByte()

/** The first frame's JPEG of an FFA1 pack (or the JPEG itself); null when the bytes are neither. */
internal fun firstJpeg(b: ByteArray, animated: Boolean): ByteArray? {
    if (!animated) return b.takeIf(::isJpeg)
    if (b.size < 22 || b.copyOfRange(0, 4).decodeToString() != "FFA1" || u16(b, 8) == 0) return null
    val off = u32(b, 14); val len = u32(b, 18)
    if (off + len > b.size || len <= 0) return null
    return b.copyOfRange(off.toInt(), (off + len).toInt()).takeIf(::isJpeg)
}

/** A JPEG at most 160 px wide from a picture's first frame; the frame itself when it can't be decoded. */
internal fun thumbOf(img: Image): ByteArray {
    val jpeg = firstJpeg(img.bytes, img.animated) ?: return ByteArray(0)
    val src = runCatching { ImageIO.read(jpeg.inputStream()) }.getOrNull() ?: return jpeg
    if (src.width <= 160) return jpeg
    val h = maxOf(1, src.height * 160 / src.width)
    val out = BufferedImage(160, h, BufferedImage.TYPE_INT_RGB)
    out.createGraphics().apply { drawImage(src, 0, 0, 160, h, null); dispose() }
    return ByteArrayOutputStream().also { ImageIO.write(out, "jpg", it) }.toByteArray()
}

/** Adds checked picture bytes to [a]'s library. */
internal fun FakeServer.addImage(a: Account, bytes: ByteArray, animated: Boolean, name: String,
                                 origin: String = "upload", marketId: String? = null, overlay: JsonObject? = null): Image {
    if (firstJpeg(bytes, animated) == null) throw Fail(400, "bad_image")
    if (bytes.size > COASTER_BYTES) throw Fail(413, "too_big")
    if (a.images.size >= LIBRARY_MAX) throw Fail(409, "library_full")
    val frames = if (animated) u16(bytes, 8) else 1
    return Image(newId("img"), bytes, animated, frames, name, origin, marketId, overlay).also { a.images += it }
}

internal fun FakeServer.libraryRoutes() {
    fun Call.image(): Image = account.images.firstOrNull { it.id == this["id"] } ?: throw Fail(404, "no_image")
    fun Call.newName(): String = json.str("name")?.trim()?.takeIf { it.isNotEmpty() && codePoints(it) <= 24 } ?: throw Fail(400, "bad_name")

    on("GET", "/ff/images") { obj("images" to account.images.reversed().map { it.json() }, "max" to LIBRARY_MAX) }
    on("POST", "/ff/images") {
        val a = account
        // The media type is compared case-sensitively, so a body sent as IMAGE/JPEG gets 415 here,
        // whereas HTTP treats media type names as case-insensitive.
        val animated = when (header("Content-Type")?.substringBefore(';')?.trim()) {
            "image/jpeg" -> false
            "application/x-ffa1" -> true
            else -> throw Fail(415, "bad_type")
        }
        val name = query["name"]?.trim().orEmpty()
        if (codePoints(name) > 24) throw Fail(400, "bad_name")
        addImage(a, body, animated, name).json()
    }
    on("GET", "/ff/images/{id}") {
        val img = image()
        Reply(200, img.bytes, if (img.animated) "application/x-ffa1" else "image/jpeg")
    }
    on("GET", "/ff/images/{id}/thumb") { Reply(200, thumbOf(image()), "image/jpeg") }
    on("PUT", "/ff/images/{id}/name") { image().apply { name = newName() }.json() }
    on("PUT", "/ff/images/{id}/overlay") {
        val img = image()
        val o = json["overlay"] as? JsonObject ?: throw Fail(400, "bad_overlay")
        img.overlay = JsonObject(runCatching { overlay(o) }.getOrElse { throw Fail(400, "bad_overlay") })
        img.json()
    }
    on("DELETE", "/ff/images/{id}") {
        val a = account
        a.images.remove(image())
        obj("ok" to true)
    }
}
