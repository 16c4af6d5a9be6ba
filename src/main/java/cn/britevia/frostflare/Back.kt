package cn.britevia.frostflare

/** Exit-confirmation window for back presses, in ms. */
const val EXIT_CONFIRM_MS = 2_000L
