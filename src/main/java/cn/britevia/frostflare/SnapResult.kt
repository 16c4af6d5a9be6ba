package cn.britevia.frostflare

/** Snapped box plus optional guide line coordinates. */
data class SnapResult(val box: PBox, val guideX: Float?, val guideY: Float?)
