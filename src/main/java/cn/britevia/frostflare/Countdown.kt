package cn.britevia.frostflare

import kotlinx.serialization.Serializable

// 倒计时设置：开关与分钟数，默认关闭、30 分钟。
@Serializable
data class Countdown(
    val on: Boolean = false,   // 开关
    val min: Int = 30,         // 倒计时分钟
)
