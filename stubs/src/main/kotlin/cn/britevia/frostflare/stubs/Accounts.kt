// Stands in for the Frostflare account service (/api/auth: login, send-code, register, me): a plain
// e-mail + password sign-in whose registration code is "mailed" by writing it to the server log.
package cn.britevia.frostflare.stubs

import kotlin.random.Random

internal class Account(val id: Long, val email: String, var password: String) {
    var quant = false
    var alerts = false
    var suspended = false
    val watch = mutableListOf<String>()
    /** The Quant product's own watchlist (what import-from-Quant copies). */
    val quantWatch = mutableListOf<String>()
    val images = mutableListOf<Image>()
    val programs = mutableListOf<Program>()
    /** Publish times (s) per market, for the daily quota. */
    val published = mutableListOf<Long>()
    val progPublished = mutableListOf<Long>()
}

/** A code mailed at [at] (ms). */
internal class Mail(val code: String, val at: Long)

private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}$")
private val DISPOSABLE = setOf("mailinator.com", "yopmail.com", "10minutemail.com", "guerrillamail.com", "tempmail.com")

internal fun FakeServer.newAccount(email: String, password: String): Account =
    Account(accounts.size + 1L, email, password).also { accounts[email] = it }

internal fun FakeServer.signIn(a: Account): String = newToken().also { tokens[it] = a }

private fun Call.email(): String {
    val email = json.str("email")?.trim()?.lowercase() ?: ""
    if (!EMAIL.matches(email)) throw Fail(400, "invalid_email")
    return email
}

internal fun FakeServer.accountRoutes() {
    on("POST", "/api/auth/login") {
        val a = accounts[email()]?.takeIf { it.password == json.str("password") } ?: throw Fail(401, "bad_credentials")
        obj("token" to signIn(a))
    }
    on("POST", "/api/auth/send-code") {
        val email = email()
        if (email.substringAfter('@') in DISPOSABLE) throw Fail(400, "disposable_email")
        if (email in accounts) throw Fail(409, "email_taken")
        val sent = mails.getOrPut(email) { mutableListOf() }
        val t = System.currentTimeMillis()
        sent.removeAll { t - it.at > 86_400_000 }
        sent.lastOrNull()?.let { if (t - it.at < 60_000) throw Fail(429, "code_cooldown", mapOf("retryAfter" to (60 - (t - it.at) / 1000))) }
        if (sent.size >= 5) throw Fail(429, "code_daily_max")
        val code = "%06d".format(Random.nextInt(1_000_000))
        sent += Mail(code, t)
        log("mail to $email: your Frostflare code is $code")
        obj("ok" to true)
    }
    on("POST", "/api/auth/register") {
        val email = email()
        if (email in accounts) throw Fail(409, "email_taken")
        val password = json.str("password") ?: ""
        if (password.length < 6) throw Fail(400, "weak_password")
        mails[email]?.lastOrNull()?.takeIf { it.code == json.str("code")?.trim() && System.currentTimeMillis() - it.at < 600_000 }
            ?: throw Fail(400, "bad_code")
        mails.remove(email)
        obj("token" to signIn(newAccount(email, password)))
    }
    on("GET", "/api/auth/me") {
        val a = account
        obj("account" to obj("id" to a.id, "email" to a.email, "quant" to a.quant))
    }
}
