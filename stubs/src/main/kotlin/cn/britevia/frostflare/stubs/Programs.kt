// Stands in for the server's program library (/ff/programs…, at most 30 per account) and the
// program market (/ff/progmarket…): shared temperature programs, pending until moderation (which
// only test code does), browsed, added, reported and withdrawn.
package cn.britevia.frostflare.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull

private const val PROGRAM_MAX = 30
private val CATS = listOf("hot", "cold", "food")
private val PROG_REASONS = listOf("unsafe", "inappropriate", "spam", "other")

internal class Program(val id: String, var name: String, var cat: String, var comp: Boolean, var end: String,
                       var pts: List<Pair<Int, Double>>, var note: String, val sourceListing: String?) {
    fun json() = obj("id" to id, "name" to name, "cat" to cat, "comp" to comp, "end" to end,
        "pts" to pts.map { listOf(it.first, it.second) }, "note" to note, "sourceListing" to sourceListing)
}

internal class ProgListing(val id: String, val author: Account, val program: Program, val note: String, var status: String) {
    var reason: String? = null
    var publishedAt: Long? = null
    var adds = 0
    val reporters = mutableSetOf<Long>()
    val active get() = status == "pending" || status == "live"

    fun json(viewer: Account?): JsonObject {
        val mine = viewer === author
        val p = program
        return obj("id" to id, "name" to p.name, "note" to note, "cat" to p.cat, "comp" to p.comp, "end" to p.end,
            "pts" to p.pts.map { listOf(it.first, it.second) }, "adds" to adds, "publishedAt" to publishedAt,
            "status" to status, "reason" to reason?.takeIf { mine }, "programId" to if (mine) p.id else null,
            "official" to false, "origin" to obj("author" to mask(author.email)))
    }
}

/** A program from a POST/PUT body, checked: bad_name, bad_program or bad_note when it can't be one. */
private fun Call.program(id: String, sourceListing: String?): Program {
    val name = json.str("name")?.trim()?.takeIf { it.isNotEmpty() && codePoints(it) <= 8 } ?: throw Fail(400, "bad_name")
    val cat = json.str("cat")?.takeIf { it in CATS } ?: throw Fail(400, "bad_program")
    val end = json.str("end")?.takeIf { it == "hold" || it == "off" } ?: throw Fail(400, "bad_program")
    val pts = (json["pts"] as? JsonArray)?.map { p ->
        val pair = p as? JsonArray
        val min = (pair?.getOrNull(0) as? JsonPrimitive)?.intOrNull
        val c = (pair?.getOrNull(1) as? JsonPrimitive)?.doubleOrNull
        if (min == null || c == null || min !in 0..1440 || c !in -10.0..75.0) throw Fail(400, "bad_program")
        min to c
    } ?: throw Fail(400, "bad_program")
    if (pts.size !in 1..5 || pts[0].first != 0 || pts.zipWithNext().any { (a, b) -> b.first < a.first }) throw Fail(400, "bad_program")
    val note = json.str("note")?.trim().orEmpty()
    if (codePoints(note) > 60) throw Fail(400, "bad_note")
    return Program(id, name, cat, json.bool("comp") ?: true, end, pts, note, sourceListing)
}

internal fun FakeServer.programRoutes() {
    fun Call.own(): Program = account.programs.firstOrNull { it.id == this["id"] } ?: throw Fail(404, "no_program")
    fun Call.listing(): ProgListing = progListings[this["id"]] ?: throw Fail(404, "no_listing")
    fun Call.ownActive(): ProgListing {
        val l = listing().takeIf { it.author === account } ?: throw Fail(404, "no_listing")
        if (!l.active) throw Fail(409, "not_active")
        return l
    }
    fun Account.keep(p: Program): Program {
        if (programs.size >= PROGRAM_MAX) throw Fail(409, "library_full")
        return p.also { programs += it }
    }

    on("GET", "/ff/programs") { obj("programs" to account.programs.map { it.json() }, "limit" to PROGRAM_MAX) }
    on("POST", "/ff/programs") { account.keep(program(newId("p"), json.str("sourceListing"))).json() }
    on("PUT", "/ff/programs/{id}") {
        val old = own()
        val p = program(old.id, old.sourceListing)
        old.name = p.name; old.cat = p.cat; old.comp = p.comp; old.end = p.end; old.pts = p.pts; old.note = p.note
        old.json()
    }
    on("DELETE", "/ff/programs/{id}") { account.programs.remove(own()); obj("ok" to true) }

    on("GET", "/ff/progmarket/meta") {
        val a = account
        obj("categories" to CATS, "sorts" to listOf("hot", "new", "random"), "reportReasons" to PROG_REASONS,
            "nameMax" to 8, "noteMax" to 60, "publish" to quota(a.progPublished, a.suspended))
    }
    on("GET", "/ff/progmarket/listings") {
        val a = account
        val category = query["category"]
        page(progListings.values.filter { it.status == "live" && (category == null || it.program.cat == category) },
            { it.program.name + " " + it.note }, { it.adds }, { it.publishedAt ?: 0 }, { it.id }, { it.json(a) })
    }
    on("GET", "/ff/progmarket/mine") {
        val a = account
        obj("listings" to progListings.values.filter { it.author === a }.reversed().map { it.json(a) })
    }
    on("POST", "/ff/progmarket/publish") {
        val a = account
        val p = a.programs.firstOrNull { it.id == json.str("programId") } ?: throw Fail(404, "no_program")
        val note = json.str("note")?.trim() ?: p.note
        if (codePoints(note) > 60) throw Fail(400, "bad_note")
        if (progListings.values.any { it.active && it.program.id == p.id }) throw Fail(409, "already_listed")
        checkQuota(a.progPublished, a.suspended)
        a.progPublished += now()
        // The listing keeps the program as it is now; later edits in the library don't change it.
        val copy = Program(p.id, p.name, p.cat, p.comp, p.end, p.pts, p.note, p.sourceListing)
        val l = ProgListing(newId("pm"), a, copy, note, "pending")
        progListings[l.id] = l
        l.json(a)
    }
    on("POST", "/ff/progmarket/{id}/add") {
        val a = account
        val l = listing().takeIf { it.status == "live" } ?: throw Fail(404, "no_listing")
        if (l.author === a) throw Fail(409, "own_listing")
        val p = a.programs.firstOrNull { it.sourceListing == l.id } ?: l.program.let {
            a.keep(Program(newId("p"), it.name, it.cat, it.comp, it.end, it.pts, l.note, l.id)).also { l.adds++ }
        }
        obj("program" to p.json())
    }
    on("POST", "/ff/progmarket/{id}/report") {
        val a = account
        val l = listing().takeIf { it.status == "live" } ?: throw Fail(404, "no_listing")
        if (json.str("reason") !in PROG_REASONS) throw Fail(400, "bad_reason")
        if (codePoints(json.str("note").orEmpty()) > 200) throw Fail(400, "bad_note")
        if (l.author === a) throw Fail(409, "own_listing")
        obj("ok" to true, "duplicate" to !l.reporters.add(a.id))
    }
    on("DELETE", "/ff/progmarket/{id}") {
        ownActive().status = "withdrawn"
        obj("ok" to true)
    }
}
