/*
 * Decides whether an uploaded picture was shown, snaps a dragged box to canvas and neighbour
 * lines, and holds the serializable dial layout. CustomLayout keeps, per element, visibility, a
 * palette index, an anchor (-1 x meaning default) and a size percent. anchor() turns stored or
 * default positions into pixels, and withAnchor/withScale write edits back as copies. command()
 * and toOverlay() build device JSON with clamped colours and scales; fromOverlay() reads that JSON
 * back without bg, while encode()/decode() store the whole object as a string.
 */
package cn.britevia.frostflare

import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.put

// 自定义布局 —— 纯函数部分：图片送达判定 / 吸附。

const val PIC_CONFIRM_MS = 60000L
const val PIC_POLL_MS = 3000L

// 图片送达判定：设备回报的字节数与期望一致即已显示；否则超时未确认，未超时继续等待。
fun picDelivery(expectBytes: Int, reportedPic: Long?, elapsedMs: Long, limitMs: Long = PIC_CONFIRM_MS): PicDelivery {
    // A non-positive expectBytes can never count as shown. With 1200 expected, a report of 1200
    // gives SHOWN; a report of 1100 at 60000 ms elapsed gives UNCONFIRMED, because the limit is
    // inclusive.
    if (expectBytes > 0 && reportedPic != null && reportedPic == expectBytes.toLong()) {
        return PicDelivery.SHOWN
    }
    return if (elapsedMs >= limitMs) PicDelivery.UNCONFIRMED else PicDelivery.WAITING
}

// 吸附：面板边/中线靠近某条线（画布边/中线 或 另一部件边/中线）就吸上去；未靠近→不吸。
// X、Y 各自找最近的线，在阈值内才吸，随后夹回画布内；
// 返回 (落点面板, 竖向引导线, 横向引导线)。
fun snapBox(b: PBox, others: List<PBox>, threshold: Float = PanelGeo.SNAP): SnapResult {
    // Each pair is (current edge of b, candidate line); the fixed numbers are the canvas lines,
    // and a snap moves b by candidate minus edge.
    val xLines = mutableListOf<Pair<Float, Float>>(b.x to 14f, b.right to 546f, b.cx to 280f)
    val yLines = mutableListOf<Pair<Float, Float>>(b.y to 24f, b.bottom to 156f, b.cy to 85f)
    for (o in others) {
        xLines.add(b.x to o.x); xLines.add(b.cx to o.cx); xLines.add(b.right to o.right)
        yLines.add(b.y to o.y); yLines.add(b.cy to o.cy); yLines.add(b.bottom to o.bottom)
    }
    val nx = xLines.minByOrNull { abs(it.second - it.first) }
        ?.takeIf { abs(it.second - it.first) <= threshold }
    val ny = yLines.minByOrNull { abs(it.second - it.first) }
        ?.takeIf { abs(it.second - it.first) <= threshold }
    val moved = b.moved(
        dx = if (nx != null) (nx.second - nx.first) else 0f,
        dy = if (ny != null) (ny.second - ny.first) else 0f,
    )
    val out = PanelGeo.clamp(moved)
    // 贴线仅在实际贴上（clamp 未把它顶走）时报出引导线。
    val gx = if (nx != null && out.x == moved.x) nx.second else null
    val gy = if (ny != null && out.y == moved.y) ny.second else null
    return SnapResult(out, gx, gy)
}

/**
 * 表盘编辑器的布局：各元素的开关 / 颜色 / 位置 / 字号，以及背景（见 BGS）。
 * command() 生成 `{"cmd":"custom", ...}` 指令对象。
 */
@Serializable
data class CustomLayout(
    val time: Boolean = true,
    val date: Boolean = true,
    val weather: Boolean = false,
    val timeColor: Int = 0,
    val dateColor: Int = 4,
    val weatherColor: Int = 0,
    val bg: String? = null,
    val timeX: Int = -1,
    val timeY: Int = -1,
    val dateX: Int = -1,
    val dateY: Int = -1,
    val wxX: Int = -1,
    val wxY: Int = -1,
    /** 元素字号百分比，100 = 默认；取用时限制在 SCALE_MIN–SCALE_MAX。 */
    val timeScale: Int = 100,
    val dateScale: Int = 100,
    val wxScale: Int = 100,
) {
    /** 是否有元素设置过位置。 */
    val positioned: Boolean
        get() = timeX >= 0 || dateX >= 0 || wxX >= 0

    /** 是否调过字号。 */
    val sized: Boolean
        get() = timeScale != 100 || dateScale != 100 || wxScale != 100

    fun scale(e: Elem): Int = (when (e) {
        Elem.TIME -> timeScale
        Elem.DATE -> dateScale
        Elem.WEATHER -> wxScale
    }).coerceIn(SCALE_MIN, SCALE_MAX)

    fun withScale(e: Elem, pct: Int): CustomLayout {
        // Rounds to the nearest multiple of 5, then clamps: 73 becomes (73+2)/5*5 = 75, 72 becomes
        // 70, and 200 becomes 140.
        val v = ((pct + SCALE_STEP / 2) / SCALE_STEP * SCALE_STEP).coerceIn(SCALE_MIN, SCALE_MAX)
        return when (e) {
            Elem.TIME -> copy(timeScale = v)
            Elem.DATE -> copy(dateScale = v)
            Elem.WEATHER -> copy(wxScale = v)
        }
    }

    fun defaultSizes(): CustomLayout = copy(timeScale = 100, dateScale = 100, wxScale = 100)

    fun autoPositions(): CustomLayout =
        copy(timeX = -1, timeY = -1, dateX = -1, dateY = -1, wxX = -1, wxY = -1)

    /** 该元素的锚点像素坐标：设置过位置取记录值，否则取默认位置。 */
    fun anchor(e: Elem): Pair<Float, Float> = when (e) {
        // Only x is tested; a stored x >= 0 makes the stored y count too. With no stored x, the
        // default y depends on whether the date is shown.
        Elem.TIME -> if (timeX >= 0) timeX.toFloat() to timeY.toFloat() else PanelGeo.TIME_X to if (!date) PanelGeo.TIME_Y_ALONE else PanelGeo.TIME_Y_WITH_DATE
        // If time is hidden, the date uses its lone row. If time has a stored position, it uses
        // the fixed under-time row. Otherwise it goes 78 px below the default time row, scaled by
        // the time size and capped at 140; at scale 120 the offset is 93.6.
        Elem.DATE -> if (dateX >= 0) dateX.toFloat() to dateY.toFloat() else PanelGeo.DATE_X to
            if (!time) PanelGeo.DATE_Y_ALONE else if (timeX >= 0) PanelGeo.DATE_Y_UNDER_TIME else minOf(PanelGeo.TIME_Y_WITH_DATE + 78f * scale(Elem.TIME) / 100f, 140f)
        Elem.WEATHER -> if (wxX >= 0) wxX.toFloat() to wxY.toFloat() else PanelGeo.RIGHT to PanelGeo.TEMP_Y
    }

    fun shown(e: Elem): Boolean = when (e) {
        Elem.TIME -> time
        Elem.DATE -> date
        Elem.WEATHER -> weather
    }

    fun withAnchor(e: Elem, anchor: Pair<Float, Float>): CustomLayout {
        // A value that rounds below zero makes anchor() treat the element as unpositioned again.
        val ax = anchor.first.roundToInt()
        val ay = anchor.second.roundToInt()
        return when (e) {
            Elem.TIME -> copy(timeX = ax, timeY = ay)
            Elem.DATE -> copy(dateX = ax, dateY = ay)
            Elem.WEATHER -> copy(wxX = ax, wxY = ay)
        }
    }

    /** bg 不在 BGS 内时，按是否有照片改为 photo 或 gradient。 */
    fun resolved(hasPicture: Boolean): CustomLayout =
        if (bg !in BGS) copy(bg = if (hasPicture) BG_PHOTO else BG_GRADIENT) else this

    fun command(): JsonObject = buildJsonObject {
        put("cmd", "custom")
        // A null bg is not in BGS, so inside this branch bg is non-null. Without resolved() first,
        // an unknown bg is simply left out of the command.
        if (bg in BGS) put("bg", bg!!)
        overlayFields()
    }

    /** 只含覆盖层（不含 bg）的 JSON 对象。 */
    fun toOverlay(): JsonObject = buildJsonObject { overlayFields() }

    /** 覆盖层字段，command() 与 toOverlay() 共用。 */
    private fun JsonObjectBuilder.overlayFields() {
        put("time", time)
        put("date", date)
        put("weather", weather)
        // COLORS has 5 entries, so indices are clamped to 0..4; for example a stored 9 is sent as
        // 4.
        put("time_color", timeColor.coerceIn(0, COLORS.lastIndex))
        put("date_color", dateColor.coerceIn(0, COLORS.lastIndex))
        put("weather_color", weatherColor.coerceIn(0, COLORS.lastIndex))
        put("time_x", timeX)
        // y is sent as -1 whenever x is negative, so x alone tells the receiver whether the
        // element is placed.
        put("time_y", if (timeX >= 0) timeY else -1)
        put("date_x", dateX)
        put("date_y", if (dateX >= 0) dateY else -1)
        put("wx_x", wxX)
        put("wx_y", if (wxX >= 0) wxY else -1)
        // Scales go through scale(), so the device gets only 60..140 even if the stored value is
        // out of range.
        put("time_scale", scale(Elem.TIME))
        put("date_scale", scale(Elem.DATE))
        put("wx_scale", scale(Elem.WEATHER))
    }

    /**
     * Unlike the overlay JSON, this keeps bg and the raw, unclamped field values.
     */
    fun encode(): String = json.encodeToString(serializer(), this)

    companion object {
        // 可选背景名。
        const val BG_BLACK = "black"
        const val BG_GRADIENT = "gradient"
        const val BG_STARS = "stars"
        const val BG_PHOTO = "photo"
        val BGS = listOf(BG_BLACK, BG_GRADIENT, BG_STARS, BG_PHOTO)
        // BG_NAMES is matched to BGS by index.
        val BG_NAMES = listOf(S.bgBlack, S.bgGradient, S.bgStars, S.bgPhoto)
        // 颜色调色板（ARGB）
        val COLORS = longArrayOf(0xFFDEEDF5L, 0xFF2ED8FFL, 0xFFFF7A28L, 0xFFFFC24DL, 0xFF6A8294L)
        // NAMES is matched to COLORS by index, so the two lists must keep the same order and
        // length.
        val NAMES = listOf(S.colorWhite, S.colorFrost, S.colorFlame, S.colorAmber, S.colorGrey)

        // 字号百分比范围与步长；100 = 默认字号。
        const val SCALE_MIN = 60
        const val SCALE_MAX = 140
        const val SCALE_STEP = 5

        /** 从 overlay JSON 对象重建；缺失或类型不符的字段用默认值，bg 为空。 */
        fun fromOverlay(o: JsonObject?): CustomLayout? {
            if (o == null) return null
            val d = CustomLayout()
            // A missing key, or a value that is an object or array, falls back to the default.
            fun b(k: String, def: Boolean) = (o[k] as? JsonPrimitive)?.booleanOrNull ?: def
            fun i(k: String, def: Int) = (o[k] as? JsonPrimitive)?.intOrNull ?: def
            // bg is always null here; a caller must set it, as forPicture does, or call resolved()
            // before command().
            return CustomLayout(
                time = b("time", d.time), date = b("date", d.date), weather = b("weather", d.weather),
                timeColor = i("time_color", d.timeColor), dateColor = i("date_color", d.dateColor),
                weatherColor = i("weather_color", d.weatherColor),
                timeX = i("time_x", -1), timeY = i("time_y", -1),
                dateX = i("date_x", -1), dateY = i("date_y", -1),
                wxX = i("wx_x", -1), wxY = i("wx_y", -1),
                timeScale = i("time_scale", 100), dateScale = i("date_scale", 100), wxScale = i("wx_scale", 100),
                bg = null,
            )
        }

        /** 沿用 overlay 的样式，背景设为照片。 */
        fun forPicture(o: JsonObject?): CustomLayout =
            (fromOverlay(o) ?: CustomLayout()).copy(bg = BG_PHOTO)

        fun decode(s: String): CustomLayout {
            // Blank input gives the default layout.
            if (s.isBlank()) return CustomLayout()
            return try {
                json.decodeFromString(serializer(), s)
            } catch (e: Throwable) {
                // Any failure during decoding, of any Throwable type, also gives the defaults
                // instead of propagating.
                CustomLayout()
            }
        }
    }
}
