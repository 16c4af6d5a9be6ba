/*
 * Returns the bytes already held in a built image result; no encoding or copying happens here.
 */
package cn.britevia.frostflare

internal suspend fun newPictureBytes(built: CoasterImage.Result): ByteArray = built.bytes
