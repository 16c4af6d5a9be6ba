package cn.britevia.frostflare

import kotlinx.serialization.Serializable

/** The account's SN and activation state. */
@Serializable
data class Activation(
    val sn: String = "",
    val activated: Boolean = false,
    val source: String? = null,
    val since: Long? = null,
)

/** Maps a redeem failure to a user-facing message; unknown API errors show status and code. */
fun redeemError(e: Throwable): String = when {
    e !is ApiError -> S.get(S.networkError)
    e.code == "bad_code" -> S.get(S.codeBad)
    e.code == "used_code" -> S.get(S.codeUsed)
    e.code == "voided_code" -> S.get(S.codeVoided)
    e.code == "already_active" -> S.get(S.codeAlreadyActive)
    /**
     * The named codes are tested first, so a 429 with a known code shows that code's message. Any
     * other error, e.g. 500 "x", shows the network message followed by "(500 x)".
     */
    e.status == 429 -> S.get(S.codeTooMany)
    e.code == "network" -> S.get(S.networkError)
    else -> "${S.get(S.networkError)} (${e.status} ${e.code})"
}
