package cn.britevia.frostflare

/**
 * Builds the framed upload from its layers with the platform's JPEG encoder.
 */
internal fun AppState.buildFramedPicture(layers: List<Layer>): CoasterImage.Result =
    CoasterImage.build(layers, platformJpeg)
