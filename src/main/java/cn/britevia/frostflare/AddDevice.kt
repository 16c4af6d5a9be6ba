/*
 * Masks an email for display, keeping the domain and only the edge characters of the local part.
 */
package cn.britevia.frostflare

/** 脱敏邮箱，如 a***z@example.com，不整段暴露。 */
internal fun maskEmail(email: String?): String {
    if (email.isNullOrBlank()) return ""
    val at = email.indexOf('@')
    // With no '@', or '@' first, only the first character stays, so "@x.com" gives "@***".
    if (at <= 0) return email.first() + "***"
    val local = email.substring(0, at)
    val domain = email.substring(at)
    val head = if (local.length <= 2) "${local.first()}***" else "${local.first()}***${local.last()}"
    return "$head$domain"
}
