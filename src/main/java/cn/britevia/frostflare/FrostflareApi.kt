package cn.britevia.frostflare

import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** REST client; [token] is sent as a bearer token. */
class FrostflareApi(private val token: String, private val transport: Transport = DefaultTransport) {
  /**
   * The map on the right of + wins on duplicate keys, so an [extra] Content-Type replaces
   * application/json. uploadImage relies on this to send image/jpeg or application/x-ffa1.
   */
  private fun hdrs(extra: Map<String, String> = emptyMap()): Map<String, String> =
    mapOf("Authorization" to "Bearer $token", "Content-Type" to "application/json") + extra

  /**
   * Every non-2xx status throws, so callers of auth only ever see a success body, returned as raw
   * text for them to decode.
   */
  private suspend fun auth(method: String, path: String, body: String? = null): String {
    // Every path is appended to the same /ff base, so [path] must begin with a slash.
    val r = transport.json(method, "https://api.service.example/ff$path", hdrs(), body)
    if (r.status !in 200..299) throw errorOf(r.status, r.body)
    return r.body
  }

  /** Server-delivered app update for [platform], or null when there is none. */
  suspend fun appUpdate(platform: String = "android"): Release? {
    // This goes through the transport directly instead of auth, so a 404 can be read as "no
    // update" before any non-2xx status throws.
    val r = transport.json("GET", "https://api.service.example/ff/app/update?platform=$platform", hdrs(), null)
    // 404 means there is nothing to gate on.
    if (r.status == 404) return null
    if (r.status !in 200..299) throw errorOf(r.status, r.body)
    // A decoded release with versionCode 0 or below is treated the same as a 404.
    val rel = json.decodeFromString(Release.serializer(), r.body)
    // Only a release with a positive versionCode counts.
    return if (rel.versionCode > 0) rel else null
  }

  /**
   * Only the devices field of the response is returned.
   */
  suspend fun devices(): List<Device> =
    json.decodeFromString(DeviceList.serializer(), auth("GET", "/devices")).devices

  suspend fun bind(sn: String, name: String?, city: String?): BindResult {
    // Blank or null name and city are left out, so the body can be "{}".
    val body = buildJsonObject {
      name?.takeIf(String::isNotBlank)?.let { put("name", it) }
      city?.takeIf(String::isNotBlank)?.let { put("city", it) }
    }
    // The bind must succeed before the timezone push runs. If bind throws, no location call is
    // made.
    val r = json.decodeFromString(BindResult.serializer(),
      auth("POST", "/devices/$sn/bind", body.toString()))
    // Best-effort: a failed timezone push doesn't fail the bind.
    runCatching { setTimezone(sn) }
    return r
  }
  /**
   * The serial is encoded here, unlike the /devices paths.
   */
  suspend fun activation(sn: String): Activation =
    json.decodeFromString(Activation.serializer(), auth("GET", "/activation/${sn.encodeQuery()}"))

  /** Activation offer for [sn]. */
  suspend fun activationOffer(sn: String): ActivationOffer =
    json.decodeFromString(
      ActivationOffer.serializer(),
      auth("GET", "/activation/offer?sn=${sn.encodeQuery()}"),
    )

  /** Redeem an activation code. POST /activation/:sn/redeem. */
  suspend fun redeem(sn: String, code: String): Activation =
    json.decodeFromString(
      Activation.serializer(),
      auth(
        "POST",
        "/activation/${sn.encodeQuery()}/redeem",
        buildJsonObject { put("code", code) }.toString(),
      ),
    )

  /** Push the phone's current UTC offset to the device's location (POST /location). */
  suspend fun setTimezone(sn: String) {
    // setTimezone, setPlace and setCity all post to the same /location path. Each sends the
    // phone's current tzOffsetMinutes alongside whatever else it sets.
    auth("POST", "/devices/$sn/location",
      buildJsonObject { put("tzOffsetMinutes", currentTzOffsetMinutes()) }.toString())
  }

  /**
   * An empty JSON object is sent as the body, matching the other body-less POSTs.
   */
  suspend fun unbind(sn: String) { auth("POST", "/devices/$sn/unbind", "{}") }
  suspend fun rename(sn: String, name: String) {
    auth("POST", "/devices/$sn/name", buildJsonObject { put("name", name) }.toString())
  }

  /**
   * The query goes through urlEncode, while the catalog search uses encodeQuery.
   */
  suspend fun searchPlaces(q: String): List<Place> =
    json.decodeFromString(PlaceList.serializer(), auth("GET", "/geo/search?q=${q.urlEncode()}")).places

  /** Explicit city pick with coordinates. */
  suspend fun setPlace(sn: String, p: Place) {
    // Both lat and lon are sent together with the name, so the server gets the coordinates as well
    // as the city label.
    auth("POST", "/devices/$sn/location", buildJsonObject {
      put("city", p.name); put("lat", p.lat); put("lon", p.lon)
      put("tzOffsetMinutes", currentTzOffsetMinutes())
    }.toString())
  }

  /** `set_time` command with unix seconds. */
  suspend fun setTime(sn: String, unixS: Long) =
    command(sn, buildJsonObject { put("cmd", "set_time"); put("value", unixS) })

  /**
   * This is a city name with no coordinates. Use setPlace when lat and lon are known.
   */
  suspend fun setCity(sn: String, city: String) {
    auth("POST", "/devices/$sn/location", buildJsonObject {
      put("city", city)
      put("tzOffsetMinutes", currentTzOffsetMinutes())
    }.toString())
  }

  /**
   * The whole settings snapshot is decoded in one call.
   */
  suspend fun settings(sn: String): SettingsSnapshot =
    json.decodeFromString(SettingsSnapshot.serializer(), auth("GET", "/devices/$sn/settings"))

  /** Raw command relay. */
  suspend fun command(sn: String, cmd: JsonObject): CmdAccepted =
    json.decodeFromString(CmdAccepted.serializer(), auth("POST", "/devices/$sn/cmd", cmd.toString()))

  /** Publish the custom layout as a device command. */
  suspend fun setCustomLayout(sn: String, layout: CustomLayout): CmdAccepted =
    command(sn, layout.command())

  /** Current weather for a city. Best-effort: any failure (or a missing `now`) yields null. */
  suspend fun weatherNow(city: String): WeatherBrief? =
    runCatching {
      // runCatching turns every failure into null, including non-2xx statuses, transport errors
      // and decode errors. A decoded brief with no `now` is also dropped.
      json.decodeFromString(WeatherBrief.serializer(), auth("GET", "/weather?city=${city.urlEncode()}"))
    }.getOrNull()?.takeIf { it.now != null }

  /** One-shot device controls, each sent as a single command. */
  suspend fun setPower(sn: String, on: Boolean) =
    command(sn, buildJsonObject { put("cmd", "power"); put("on", on) })
  /**
   * The temperature is sent as a JSON number under "c".
   */
  suspend fun setTarget(sn: String, celsius: Double) =
    command(sn, buildJsonObject { put("cmd", "target"); put("c", celsius) })
  suspend fun setMode(sn: String, mode: PowerMode) =
    command(sn, buildJsonObject { put("cmd", "mode"); put("value", mode.id) })
  suspend fun setDir(sn: String, dir: DirMode) =
    command(sn, buildJsonObject { put("cmd", "dir"); put("value", dir.id) })
  /**
   * The command object comes entirely from DisplaySettings.command().
   */
  suspend fun setDisplay(sn: String, d: DisplaySettings) = command(sn, d.command())
  suspend fun setDewGuard(sn: String, on: Boolean) =
    command(sn, buildJsonObject { put("cmd", "dew_guard"); put("on", on) })
  suspend fun setClockSound(sn: String, on: Boolean) =
    command(sn, buildJsonObject { put("cmd", "clock_sound"); put("on", on) })
  /**
   * The on flag and percentage travel in one command, so both change together.
   */
  suspend fun setCupComp(sn: String, on: Boolean, pct: Int) =
    command(sn, buildJsonObject { put("cmd", "cup_comp"); put("on", on); put("pct", pct) })
  suspend fun setAutoOff(sn: String, min: Int) =
    command(sn, buildJsonObject { put("cmd", "auto_off"); put("min", min) })
  /**
   * The command object comes entirely from FanCaps.command().
   */
  suspend fun setFanCaps(sn: String, c: FanCaps) = command(sn, c.command())
  suspend fun setBrightness(sn: String, pct: Int) =
    command(sn, buildJsonObject { put("cmd", "brightness"); put("pct", pct) })
  /** Replace the countdown via the `schedule` command. */
  suspend fun setCountdown(sn: String, c: Countdown) = command(sn, buildJsonObject {
    // This uses the same `schedule` command as setAlarms, but only with the countdown key.
    put("cmd", "schedule")
    put("countdown", buildJsonObject { put("on", c.on); put("min", c.min) })
  })

  /** Replace the device's alarms via the `schedule` command. */
  suspend fun setAlarms(sn: String, s: Schedule): CmdAccepted {
    // A blank name and a null target are omitted from each alarm rather than sent empty.
    fun Alarm.body() = buildJsonObject {
      put("on", on); put("h", h); put("m", m); put("repeat", repeat)
      if (name.isNotBlank()) put("name", name)
      target?.let { put("t", it) }
    }
    val body = buildJsonObject { put("cmd", "schedule"); put("alarms", buildJsonArray {
      // Alarms past the eighth are dropped without error, and an empty schedule sends an empty
      // array.
      s.alarms.take(Schedule.MAX_ALARMS).forEach { add(it.body()) }  // at most 8 alarms are sent
    }) }
    return command(sn, body)
  }

  /** Replace the world clocks. */
  suspend fun setClocks(sn: String, list: List<Clock>): CmdAccepted =
    command(sn, clocksCommand(list))

  /** Push a POSIX tz rule to the device; defaults to the phone's. */
  suspend fun setDeviceTimezone(sn: String, posixTz: String = currentPosixTz()): CmdAccepted =
    command(sn, buildJsonObject { put("cmd", "tz"); put("value", posixTz) })

  /** `sync_clock` command. */
  suspend fun syncClock(sn: String): CmdAccepted =
    command(sn, buildJsonObject { put("cmd", "sync_clock") })

  /** `{key: [symbols...]}` as a JSON string. */
  private fun symbolsJson(key: String, list: List<String>): String =
    buildJsonObject { put(key, JsonArray(list.map { JsonPrimitive(it) })) }.toString()

  // ── Symbol catalog ──────────────
  /** Search the symbol catalog. */
  suspend fun searchSymbols(q: String): List<SymbolHit> =
    json.decodeFromString(SymbolHits.serializer(),
      auth("GET", "/symbols/search?q=${q.encodeQuery()}")).items

  // ── File library: the account's saved images ──────────────────────
  suspend fun library(): Library =
    json.decodeFromString(Library.serializer(), auth("GET", "/images"))

  /**
   * Save an image to the library. [animated] selects `application/x-ffa1` over
   * `image/jpeg` as the content type.
   */
  suspend fun uploadImage(bytes: ByteArray, animated: Boolean, name: String? = null): LibraryImage {
    // A null or blank name sends no query string at all.
    val q = if (name.isNullOrBlank()) "" else "?name=${name.encodeQuery()}"
    val r = transport.bytes("POST", "https://api.service.example/ff/images$q",
      hdrs(mapOf("Content-Type" to if (animated) "application/x-ffa1" else "image/jpeg")), bytes)
    // The body is decoded before the status check so the error can carry the server's text.
    val txt = r.body.decodeToString()
    // A non-2xx status throws before any decoding is attempted.
    if (r.status !in 200..299) throw errorOf(r.status, txt)
    return json.decodeFromString(LibraryImage.serializer(), txt)
  }

  /** Store the layout overlay of a library image. */
  suspend fun setImageOverlay(id: String, layout: CustomLayout): LibraryImage =
    json.decodeFromString(LibraryImage.serializer(),
      auth("PUT", "/images/$id/overlay", buildJsonObject { put("overlay", layout.toOverlay()) }.toString()))

  /** Store the layout overlay of a market listing. */
  suspend fun setListingOverlay(id: String, layout: CustomLayout): MarketListing =
    json.decodeFromString(MarketListing.serializer(),
      auth("PUT", "/market/${id.encodeQuery()}/overlay",
        buildJsonObject { put("overlay", layout.toOverlay()) }.toString()))

  /**
   * Only the title is sent, and the updated listing is returned.
   */
  suspend fun retitleListing(id: String, title: String): MarketListing =
    json.decodeFromString(MarketListing.serializer(),
      auth("PUT", "/market/${id.encodeQuery()}/title", buildJsonObject { put("title", title) }.toString()))

  /** Rename a library item. */
  suspend fun renameImage(id: String, name: String): LibraryImage =
    json.decodeFromString(LibraryImage.serializer(),
      auth("PUT", "/images/$id/name", buildJsonObject { put("name", name) }.toString()))

  suspend fun deleteImage(id: String) {
    // This uses the byte transport like the other image calls. An error body is decoded to text
    // only for the thrown error.
    val r = transport.bytes("DELETE", "https://api.service.example/ff/images/$id", hdrs(), null)
    // A successful delete returns nothing.
    if (r.status !in 200..299) throw errorOf(r.status, r.body.decodeToString())
  }

  /** Raw image bytes. */
  suspend fun image(id: String): ByteArray {
    // The body is returned as raw bytes and never parsed as JSON.
    val r = transport.bytes("GET", "https://api.service.example/ff/images/$id", hdrs(), null)
    // A failed fetch throws instead of returning partial bytes.
    if (r.status !in 200..299) throw errorOf(r.status, r.body.decodeToString())
    return r.body
  }

  /** Thumbnail bytes of a library image. */
  suspend fun thumbnail(id: String): ByteArray {
    // This follows the same status handling as image(), on the /thumb path.
    val r = transport.bytes("GET", "https://api.service.example/ff/images/$id/thumb", hdrs(), null)
    // A failed fetch throws instead of returning partial bytes.
    if (r.status !in 200..299) throw errorOf(r.status, r.body.decodeToString())
    return r.body
  }

  // ── Flow presets: the account's program library. ──

  /** Read the program library. */
  suspend fun programs(): ProgramLibrary =
    json.decodeFromString(ProgramLibrary.serializer(), auth("GET", "/programs"))

  /** Create a program. */
  suspend fun createProgram(def: ProgramDef, sourceListing: String? = null, note: String = ""): ProgramView =
    json.decodeFromString(ProgramView.serializer(),
      auth("POST", "/programs", def.toJson(sourceListing).withNote(note).toString()))

  /** Edit an existing program in place. Returns the updated view. */
  suspend fun updateProgram(id: String, def: ProgramDef, note: String?): ProgramView =
    json.decodeFromString(ProgramView.serializer(),
      auth("PUT", "/programs/${id.encodeQuery()}", def.toJson().withNote(note).toString()))

  /**
   * Map + pair adds "note" or replaces an existing one. A null note becomes an explicit JSON null
   * rather than an absent key. createProgram defaults to "", so it always sends a string.
   */
  private fun JsonObject.withNote(note: String?): JsonObject =
    JsonObject(this + ("note" to JsonPrimitive(note)))

  /** Delete a program from the library. */
  suspend fun deleteProgram(id: String) { auth("DELETE", "/programs/${id.encodeQuery()}") }

  /** Install [programId] into [slot]. */
  suspend fun installProgram(sn: String, slot: Int, programId: String): CmdAccepted =
    json.decodeFromString(CmdAccepted.serializer(),
      auth("PUT", "/devices/$sn/programs/$slot",
        buildJsonObject { put("programId", programId) }.toString()))

  /** Clear [slot]. */
  suspend fun removeProgram(sn: String, slot: Int): CmdAccepted =
    json.decodeFromString(CmdAccepted.serializer(), auth("DELETE", "/devices/$sn/programs/$slot"))

  /** Set the device's hidden-presets bitmask. */
  suspend fun setPresetsHidden(sn: String, mask: Int): CmdAccepted =
    command(sn, buildJsonObject { put("cmd", "prog_hide"); put("mask", mask) })

  /** Run a program on the device; [value] is sent as is. */
  suspend fun startProgram(sn: String, value: String): CmdAccepted =
    command(sn, buildJsonObject { put("cmd", "program"); put("value", value) })

  // ── Program marketplace ─
  suspend fun progMarketMeta(): ProgMarketMeta =
    json.decodeFromString(ProgMarketMeta.serializer(), auth("GET", "/progmarket/meta"))

  /**
   * The limit defaults to 20 per page. The cursor and seed are passed through to the query builder
   * unchanged.
   */
  suspend fun progMarketListings(
    q: ProgMarketQuery, cursor: String? = null, seed: Long? = null, limit: Int = 20,
  ): ProgMarketPage {
    // The query string is produced entirely by the query object.
    val path = "/progmarket/listings?${q.params(cursor, seed, limit)}"
    return json.decodeFromString(ProgMarketPage.serializer(), auth("GET", path))
  }

  /**
   * Only the listings field of the response is returned.
   */
  suspend fun progMarketMine(): List<ProgramListing> =
    json.decodeFromString(ProgMarketMine.serializer(), auth("GET", "/progmarket/mine")).listings

  /**
   * put with a null String writes "note": null rather than skipping the key.
   */
  suspend fun publishProgram(programId: String, note: String?): ProgramListing =
    json.decodeFromString(ProgramListing.serializer(),
      auth("POST", "/progmarket/publish",
        buildJsonObject { put("programId", programId); put("note", note) }.toString()))

  /**
   * An empty JSON object is posted. The result describes what was added to the library.
   */
  suspend fun addProgramFromMarket(id: String): ProgMarketAdd =
    json.decodeFromString(ProgMarketAdd.serializer(),
      auth("POST", "/progmarket/${id.encodeQuery()}/add", "{}"))

  /**
   * The result is discarded. Only a non-2xx status is reported.
   */
  suspend fun reportProgram(id: String, reason: String, note: String?) {
    // The note is omitted when null or blank. publishProgram instead sends a null note as JSON
    // null.
    val body = buildJsonObject { put("reason", reason); if (!note.isNullOrBlank()) put("note", note) }.toString()
    auth("POST", "/progmarket/${id.encodeQuery()}/report", body)
  }

  /**
   * Withdrawing removes the listing by id through a DELETE. Nothing is returned.
   */
  suspend fun withdrawProgram(id: String) { auth("DELETE", "/progmarket/${id.encodeQuery()}") }

  // ── Cloud market: meta / listings / thumbs / publish / add / report / withdraw. ────

  suspend fun marketMeta(): MarketMeta =
    json.decodeFromString(MarketMeta.serializer(), auth("GET", "/market/meta"))

  /**
   * This takes the same paging arguments as progMarketListings, defaulting to 20 items.
   */
  suspend fun marketListings(
    q: MarketQuery, cursor: String? = null, seed: Long? = null, limit: Int = MarketQuery.PAGE,
  ): MarketPage {
    // The query string is produced entirely by the query object.
    val path = "/market/listings?${q.params(cursor, seed, limit)}"
    return json.decodeFromString(MarketPage.serializer(), auth("GET", path))
  }

  /**
   * Only the listings field of the response is returned.
   */
  suspend fun marketMine(): List<MarketListing> =
    json.decodeFromString(MarketMine.serializer(), auth("GET", "/market/mine")).listings

  /**
   * A single listing is fetched by encoded id.
   */
  suspend fun marketListing(id: String): MarketListing =
    json.decodeFromString(MarketListing.serializer(),
      auth("GET", "/market/${id.encodeQuery()}"))

  /**
   * Thumb fetch with the cached [etag]: a 304 is [ThumbFetch.NotModified] (keep the bytes
   * you have), a 404 is [ThumbFetch.Gone]. [authed] sends the bearer token.
   */
  suspend fun marketThumb(id: String, etag: String? = null, authed: Boolean = false): ThumbFetch {
    // This map is built by hand rather than through hdrs(). It has no Content-Type, carries the
    // bearer token only when [authed], and has If-None-Match only when an etag is cached.
    val hdrs = buildMap {
      if (authed) put("Authorization", "Bearer $token")
      etag?.let { put("If-None-Match", it) }
    }
    val r = transport.bytes("GET", "https://api.service.example/ff/market/${id.encodeQuery()}/thumb", hdrs, null)
    // The 304 and 404 branches must come before the 2xx check. A 304 is outside 200..299, so
    // without its own branch a cache hit would throw.
    return when (r.status) {
      // Header lookups use lower-case names.
      304 -> ThumbFetch.NotModified(maxAgeOf(r.headers["cache-control"]))
      404 -> ThumbFetch.Gone
      else -> if (r.status in 200..299) ThumbFetch.Fresh(
        r.body, r.headers["etag"], maxAgeOf(r.headers["cache-control"]))
      else throw errorOf(r.status, r.body.decodeToString())
    }
  }

  /** Publish an image to the market. */
  suspend fun publish(imageId: String, title: String, category: String): MarketListing =
    json.decodeFromString(MarketListing.serializer(),
      auth("POST", "/market/publish",
        buildJsonObject { put("imageId", imageId); put("title", title); put("category", category) }.toString()))

  /** Add a market listing to the library. */
  suspend fun addFromMarket(id: String): MarketAdd =
    json.decodeFromString(MarketAdd.serializer(),
      auth("POST", "/market/${id.encodeQuery()}/add", "{}"))

  suspend fun report(id: String, reason: String, note: String?): MarketReported =
    json.decodeFromString(MarketReported.serializer(),
      auth("POST", "/market/${id.encodeQuery()}/report",
        buildJsonObject { put("reason", reason); note?.takeIf(String::isNotBlank)?.let { put("note", it) } }.toString()))

  /**
   * This mirrors withdrawProgram on the image market path.
   */
  suspend fun withdraw(id: String) { auth("DELETE", "/market/${id.encodeQuery()}") }

  // ── Firmware / OTA ──

  /** The latest firmware release, or null on 404; every other failure propagates. */
  suspend fun firmwareLatest(): FwRelease? = try {
    // auth throws ApiError on non-2xx, so a 404 here becomes null. Any other status is rethrown.
    json.decodeFromString(FwRelease.serializer(), auth("GET", "/fw/latest"))
  } catch (e: ApiError) { if (e.status == 404) null else throw e }

  /** Ask the device to update its firmware. */
  suspend fun updateFirmware(sn: String): OtaAccepted =
    json.decodeFromString(OtaAccepted.serializer(), auth("POST", "/devices/$sn/ota", "{}"))

  /** Set the device background to a library image. */
  suspend fun setBackground(sn: String, imageId: String): BgResult =
    json.decodeFromString(BgResult.serializer(),
      auth("POST", "/devices/$sn/bg", buildJsonObject { put("imageId", imageId) }.toString()))

  // ── Quant watchlist ────────────────

  /** The account's watchlist. */
  suspend fun accountWatchlist(): DeviceWatchlist =
    json.decodeFromString(DeviceWatchlist.serializer(), auth("GET", "/watchlist"))

  /** Replace the account's watchlist. Returns the updated watchlist. */
  suspend fun setAccountWatchlist(symbols: List<String>): DeviceWatchlist =
    json.decodeFromString(DeviceWatchlist.serializer(),
      auth("PUT", "/watchlist", symbolsJson("symbols", symbols)))

  /** The device's watchlist. */
  suspend fun deviceWatchlist(sn: String): DeviceWatchlist =
    json.decodeFromString(DeviceWatchlist.serializer(), auth("GET", "/devices/$sn/watchlist"))

  /** Set the device's hidden symbols. */
  suspend fun setHidden(sn: String, hidden: List<String>) {
    // The response body is discarded. Only a non-2xx status is reported, by throwing.
    auth("PUT", "/devices/$sn/watchlist/hidden", symbolsJson("hidden", hidden))
  }

  /** Quant settings; null on 403. */
  suspend fun quantSettings(): QuantSettings? =
    try {
      // With the nullable serializer, a literal JSON null body also yields null, not just a 403.
      json.decodeFromString(QuantSettings.serializer().nullable, auth("GET", "/quant/settings"))
    } catch (e: ApiError) {
      // Only a 403 is swallowed. Every other status is rethrown.
      if (e.status == 403) null else throw e
    }

  /** Persist the account-wide Quant alert preference. */
  suspend fun setQuantAlerts(on: Boolean): QuantSettings =
    json.decodeFromString(
      QuantSettings.serializer(),
      auth("PUT", "/quant/settings", buildJsonObject { put("alerts", on) }.toString()),
    )

  /** Quant watchlist quotes; a 403 returns null rather than throwing. */
  suspend fun watchlist(): List<WatchItem>? =
    try { json.decodeFromString(Watchlist.serializer(), auth("GET", "/quant/watchlist")).items }
    catch (e: ApiError) { if (e.status == 403) null else throw e }
}
