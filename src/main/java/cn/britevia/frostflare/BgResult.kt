package cn.britevia.frostflare

import kotlinx.serialization.Serializable

/** 后台传输的结果：transferred 表示是否已传输，缺省为 false。 */
@Serializable
data class BgResult(val transferred: Boolean = false)
