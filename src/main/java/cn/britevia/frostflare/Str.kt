package cn.britevia.frostflare

/** A UI string in Chinese with its English twin. */
class Str(val zh: String, val en: String)
