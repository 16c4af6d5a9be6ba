package cn.britevia.frostflare

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.TimeZone

/** The local UTC offset right now, in minutes. */
fun currentTzOffsetMinutes(): Int =
    TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60_000

fun nowMs(): Long = System.currentTimeMillis()

/** Epoch ms → local [year, month, day, hour, minute]. */
fun localParts(ms: Long): IntArray = Instant.ofEpochMilli(ms)
    .atZone(ZoneId.systemDefault())
    .let { intArrayOf(it.year, it.monthValue, it.dayOfMonth, it.hour, it.minute) }
/**
 * Month is 1 to 12, as in localParts. A time in a DST gap is shifted forward by the gap; an
 * overlap takes the earlier offset.
 */
fun localToMs(year: Int, month: Int, day: Int, hour: Int, minute: Int): Long =
    LocalDateTime.of(year, month, day, hour, minute)
        .atZone(ZoneId.systemDefault())
        .toInstant().toEpochMilli()

/** Epoch ms → UTC [year, month, day]. */
fun utcParts(ms: Long): IntArray = Instant.ofEpochMilli(ms)
    .atZone(ZoneOffset.UTC)
    .let { intArrayOf(it.year, it.monthValue, it.dayOfMonth) }
