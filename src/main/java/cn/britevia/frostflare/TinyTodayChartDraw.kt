package cn.britevia.frostflare

import androidx.compose.ui.graphics.drawscope.DrawScope

// Draw callback that hands its captured values and the DrawScope to the chart drawing code.
class TinyTodayChartDraw(
    private val points: List<*>,
    private val on: Boolean,
    private val plateNow: Double?,
    private val target: Double,
    private val fromMs: Long,
    private val toMs: Long,
    private val gapMs: Long,
    private val lo: Double,
    private val hi: Double,
) : (DrawScope) -> Unit {
    /**
     * Values go in constructor order with DrawScope last, so field order must match
     * drawTinyTodayChart's parameters; plateNow is forwarded unchanged, null included.
     */
    override fun invoke(drawScope: DrawScope): Unit =
        drawTinyTodayChart(
            this.points,
            this.on,
            this.plateNow,
            this.target,
            this.fromMs,
            this.toMs,
            this.gapMs,
            this.lo,
            this.hi,
            drawScope,
        )
}
