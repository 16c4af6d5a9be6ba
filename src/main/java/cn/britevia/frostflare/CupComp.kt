package cn.britevia.frostflare

// 杯弧补偿设置：开关与百分比。
data class CupComp(
    val on: Boolean,           // 开关
    val pct: Int,              // 百分比
) {
    companion object {
        /**
         * The default 100 is a multiple of the 5 step, so stepping from it lands exactly on 300.
         */
        const val PCT_MAX = 300       // 上限
        const val PCT_DEFAULT = 100   // 默认值
        const val PCT_STEP = 5        // 步进
    }
}
