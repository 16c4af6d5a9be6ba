package cn.britevia.frostflare

/** Auto-off minutes: range [LOW, MAX] in steps of [STEP]. */
object AutoOff {
    /**
     * Both bounds are multiples of STEP, so stepping from LOW lands exactly on MAX.
     */
    const val LOW = 10
    const val MAX = 480
    const val STEP = 5
}
