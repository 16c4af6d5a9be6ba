package cn.britevia.frostflare

import kotlinx.serialization.Serializable

/** 激活报价：激活定价 + 支付通道 + 下单链接。 */
@Serializable
data class ActivationOffer(
    val sn: String = "",
    val price: Price? = null,
    val provider: String = "none",
    val checkoutUrl: String? = null,
    val taobaoUrl: String? = null,
)
