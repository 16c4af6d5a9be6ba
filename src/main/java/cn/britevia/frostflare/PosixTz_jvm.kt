package cn.britevia.frostflare

import java.time.Instant
import java.time.Year
import java.time.ZoneId
import java.time.zone.ZoneOffsetTransitionRule
import kotlin.math.abs

/**
 * The zone as a POSIX TZ string. Zones without exactly two transition rules (or whose rules
 * can't be expressed in POSIX form) get only their standard offset.
 */
fun posixTzFor(zone: ZoneId, at: Instant = Instant.now()): String {
    val rules = zone.rules
    val std = rules.getStandardOffset(at)
    val stdName = "STD" + posixOffset(std.totalSeconds)
    val trs = rules.transitionRules
    // POSIX form holds exactly one DST start rule and one end rule.
    if (trs.size != 2) return stdName
    val dstRule = trs.firstOrNull { it.offsetAfter.totalSeconds != std.totalSeconds }
    val stdRule = trs.firstOrNull { it.offsetAfter.totalSeconds == std.totalSeconds }
    if (dstRule == null || stdRule == null) return stdName
    // Nth-weekday dates vary by year, so the rules are expanded for the year of `at`.
    val year = at.atZone(zone).year
    val start = posixRule(dstRule, year) ?: return stdName
    val end = posixRule(stdRule, year) ?: return stdName
    val dstName = "DST" + posixOffset(dstRule.offsetAfter.totalSeconds)
    return "$stdName$dstName,$start,$end"
}

private fun posixOffset(secondsEastOfUtc: Int): String {
    val secs = -secondsEastOfUtc  // POSIX offsets are hours WEST of UTC
    val sign = if (secs < 0) "-" else ""
    val a = abs(secs)
    // Example: 19800 s east gives secs = -19800, written as "-5:30".
    val h = a / 3600; val m = a % 3600 / 60; val s = a % 60
    return sign + h +
        (if (s != 0) ":${pad(m)}:${pad(s)}" else if (m != 0) ":${pad(m)}" else "")
}

private fun pad(n: Int) = if (n < 10) "0$n" else "$n"

private fun posixRule(r: ZoneOffsetTransitionRule, year: Int): String? {
    r.dayOfWeek ?: return null  // only day-of-week rules map to the Mm.n.d form
    val t = r.createTransition(year).dateTimeBefore
    // Example: day 25 of a 31-day month counts as last (5); day 8 is the 2nd occurrence.
    val month = t.month
    // "nth <dow> of month" -> occurrence index n (1..4, 5 == last)
    val n = if (t.dayOfMonth + 7 > month.length(Year.isLeap(year.toLong()))) 5
            else (t.dayOfMonth - 1) / 7 + 1
    val dow = t.dayOfWeek.value % 7  // POSIX: Sunday = 0
    val lt = t.toLocalTime()
    // 02:00 is the POSIX default transition time, so it is left out.
    val time = if (lt.hour == 2 && lt.minute == 0 && lt.second == 0) "" else {
        "/${lt.hour}" + (if (lt.minute != 0 || lt.second != 0) ":${pad(lt.minute)}" else "")
    }
    return "M${month.value}.$n.$dow$time"
}

/** The system default zone as a POSIX TZ string. */
fun currentPosixTz(): String = posixTzFor(ZoneId.systemDefault())
