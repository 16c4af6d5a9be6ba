/*
 * Holds an HTTP reply as its numeric status code and text body.
 */
package cn.britevia.frostflare

class HttpResponse(val status: Int, val body: String)
