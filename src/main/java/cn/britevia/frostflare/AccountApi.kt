package cn.britevia.frostflare

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

// Account service HTTP API:
//
//   POST /api/auth/login      {email,password}        -> 2xx {token}
//   POST /api/auth/send-code  {email}                 -> 2xx
//   POST /api/auth/register   {email,password,code}   -> 2xx {token}
//   GET  /api/auth/me   Authorization: Bearer …       -> 2xx {account}
//
// A non-2xx response is raised as [ApiError] via [errorOf]; a missing token/account
// is raised as [ApiError] with code "no_token" / "no_account".
class AccountApi(private val transport: Transport = DefaultTransport) {

    /** POST /api/auth/login — password login; returns the `token` from the response. */
    suspend fun login(email: String, password: String): String {
        val http = transport.json(
            "POST", "${Endpoints.ACCOUNT}/auth/login",
            mapOf("Content-Type" to "application/json"),
            buildJsonObject {
                // buildJsonObject escapes the values, so quotes or backslashes in a password still
                // give valid JSON.
                put("email", email)
                put("password", password)
            }.toString(),
        )
        // Status is checked before parsing, so an error body is never read for a token; errorOf
        // turns it into the thrown ApiError.
        if (http.status !in 200..299) throw errorOf(http.status, http.body)
        // A 2xx body without a "token" key raises ApiError carrying that 2xx status and
        // "no_token"; a body that is not a JSON object throws from the parser instead.
        return json.parseToJsonElement(http.body).jsonObject["token"]?.jsonPrimitive?.content
            ?: throw ApiError(http.status, "no_token")
    }

    /** POST /api/auth/send-code — requests a registration code for the email. */
    suspend fun sendCode(email: String) {
        val http = transport.json(
            "POST", "${Endpoints.ACCOUNT}/auth/send-code",
            mapOf("Content-Type" to "application/json"),
            buildJsonObject { put("email", email) }.toString(),
        )
        // Success means only a 2xx status; the body is never read.
        if (http.status !in 200..299) throw errorOf(http.status, http.body)
    }

    /** POST /api/auth/register — creates the account with the given code; returns the `token`. */
    suspend fun register(email: String, password: String, code: String): String {
        val http = transport.json(
            "POST", "${Endpoints.ACCOUNT}/auth/register",
            mapOf("Content-Type" to "application/json"),
            buildJsonObject {
                put("email", email)
                put("password", password)
                put("code", code)
            }.toString(),
        )
        if (http.status !in 200..299) throw errorOf(http.status, http.body)
        return json.parseToJsonElement(http.body).jsonObject["token"]?.jsonPrimitive?.content
            ?: throw ApiError(http.status, "no_token")
    }

    /** GET /api/auth/me — the Bearer-authed account object. */
    suspend fun me(token: String): JsonObject {
        // GET carries no body, so only the Authorization header is sent.
        val http = transport.json(
            "GET", "${Endpoints.ACCOUNT}/auth/me",
            auth(token),
            null,
        )
        if (http.status !in 200..299) throw errorOf(http.status, http.body)
        // "account" must be a JSON object; if it is absent, ApiError "no_account" is raised with
        // the 2xx status.
        return json.parseToJsonElement(http.body).jsonObject["account"]?.jsonObject
            ?: throw ApiError(http.status, "no_account")
    }

    private fun auth(token: String) = mapOf("Authorization" to "Bearer $token")
}
