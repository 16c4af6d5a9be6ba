package cn.britevia.frostflare

import kotlinx.serialization.Serializable

/** 设备认领凭据：sn / token / mqttUser，三者都必须出现。 */
@Serializable
data class BindResult(val sn: String, val token: String, val mqttUser: String)
