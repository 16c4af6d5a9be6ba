package cn.britevia.frostflare

/** 市集页的三个 tab。 */
enum class ProgMarketTab { LIBRARY, BROWSE, MINE }
