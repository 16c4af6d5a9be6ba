package cn.britevia.frostflare

/** Carries the HTTP status, the error code and the response detail. */
class ApiError(val status: Int, val code: String, val detail: String = "") :
    Exception(listOf(status.toString(), code, detail).filter { it.isNotBlank() }.joinToString(" "))
