package cn.britevia.frostflare

/** Where the WiFi setup flow stands. */
enum class WifiStep {
    /**
     * Declaration order fixes each step's ordinal and entries order, so insert new steps
     * deliberately.
     */
    IDLE,
    PREPARE,
    FINDING,
    CONNECTING,
    READY,
    WORKING,
    FAILED,
}
