package cn.britevia.frostflare

import androidx.compose.ui.graphics.drawscope.DrawScope

// Draw callback that hands its captured values and the DrawScope to the chart drawing code.
class DevicePageKtExternalSyntheticLambda17(
    private val list: List<*>,
    private val flag: Boolean,
    private val nullableValue: Double?,
    private val value: Double,
    private val long1: Long,
    private val long2: Long,
    private val long3: Long,
    private val value2: Double,
    private val value3: Double,
) : (DrawScope) -> Unit {
    /**
     * Values go in constructor order with DrawScope last, so field order must match
     * drawTinyTodayChart's parameters; nullableValue is forwarded unchanged, null included.
     */
    override fun invoke(drawScope: DrawScope): Unit =
        drawTinyTodayChart(
            this.list,
            this.flag,
            this.nullableValue,
            this.value,
            this.long1,
            this.long2,
            this.long3,
            this.value2,
            this.value3,
            drawScope,
        )
}
