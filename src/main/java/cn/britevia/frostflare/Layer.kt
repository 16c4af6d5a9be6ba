package cn.britevia.frostflare

// A source image, which of its frames to use, and its placement.
data class Layer(val src: Frames, val frame: Int = 0, val place: Placement) {
    /**
     * Out-of-range frame indices clamp to the first or last frame. An empty pixels list throws.
     */
    fun pixels(): IntArray = src.pixels[frame.coerceIn(0, src.pixels.size - 1)]
}
