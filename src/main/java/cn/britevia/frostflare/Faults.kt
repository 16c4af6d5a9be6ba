package cn.britevia.frostflare

/** 故障位字里置位的、已知的故障。 */
fun decodeFaults(bits: Long): List<Fault> =
    Fault.entries.filter { it.mask and bits != 0L }

/**
 * 故障位字里不对应任何已知故障的那些位。
 */
fun unknownFaultBits(bits: Long): Long =
    bits and (Fault.entries.fold(0L) { acc, f -> acc or f.mask }.inv())
