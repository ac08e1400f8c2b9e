// Stand-in for the data behind the app's REST backend (https://api.radio.example, routes in
// outside-services.md §1.3): channels, settings, podcast categories, podcasts, episodes, home and
// discovery content, ad preferences and post codes, read from stubs/data/api.json. Every answer is
// computed here from that data (lists by id, paging cursors, order, month filters, search); the
// JSON keys are the app's Kotlin property names. Paths ("/...") are turned into absolute URLs by
// ApiServer when it writes a response.
package com.veldalio.stubs.api

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

internal class ApiData(file: File) {
    private val root: JsonObject = JsonParser.parseString(file.readText(Charsets.UTF_8)).asJsonObject

    val feedPageSize: Int = root.int("feedPageSize") ?: 5
    val audioCapSeconds: Int = root.int("audioCapSeconds") ?: 30
    val icyMetaInt: Int = root.int("icyMetaInt") ?: 16000
    val icySecondsPerItem: Int = root.int("icySecondsPerItem") ?: 15

    private val channels: List<JsonObject> = root.objects("channels")
    private val podcasts: List<JsonObject> = root.objects("podcasts")
    private val episodes: List<JsonObject> = root.objects("episodes")
    private val categories: List<JsonObject> = root.objects("podcastCategories")
    private val podcastById = podcasts.associateBy { it.int("id")!! }
    private val episodeById = episodes.associateBy { it.int("id")!! }
    private val episodesByPodcast: Map<Int, List<JsonObject>> =
        episodes.groupBy { it.int("podcastId")!! }.mapValues { (_, list) -> list.sortedBy { it.str("publishedDate") } }

    /** Durations (ms) of the clips and news audio named in home/discovery content, by audio id. */
    private val clipMillis: Map<Int, Int> = HashMap<Int, Int>().also { map ->
        fun walk(e: JsonElement) {
            when {
                e.isJsonArray -> e.asJsonArray.forEach(::walk)
                e.isJsonObject -> e.asJsonObject.entrySet().forEach { (k, v) ->
                    if (k == "audio" && v.isJsonArray) v.asJsonArray.forEach { a ->
                        val o = a.asJsonObject
                        val id = o.int("id"); val d = o.int("duration")
                        if (id != null && d != null) map[id] = d
                    } else walk(v)
                }
            }
        }
        root.get("homeContent")?.let(::walk)
        root.get("discoverContent")?.let(::walk)
    }

    // ---- channels and settings -------------------------------------------------------------

    fun channelIds(): List<Int> = channels.map { it.int("id")!! }

    fun channelsJson(): JsonArray = channels.map { it.deepCopy() }.toJsonArray()

    fun channel(id: Int): JsonObject? = channels.firstOrNull { it.int("id") == id }

    /** Bitrate (kbps) of a channel's mp3 stream of the given quality, from the channel's streams. */
    fun streamKbps(channelId: Int, quality: String): Int? =
        channel(channelId)?.objects("streams")?.firstOrNull { it.str("quality") == quality && it.str("type") == "mp3" }?.int("bitrate")

    /** Settings from the data plus the endpoint URLs of this server (paths; ApiServer makes them absolute). */
    fun settingsJson(): JsonObject {
        val s = root.getAsJsonObject("settings")?.deepCopy() ?: JsonObject()
        s.add("endpoints", JsonObject().apply {
            addProperty("channels", "/metacontent/channels")
            addProperty("episodesByIds", "/metacontent/podcastitems/")
            addProperty("podcasts", "/metacontent/podcastcategories")
            addProperty("podcastsByIds", "/metacontent/podcasts/")
            addProperty("postalCode", "/postalcode/")
            addProperty("adPreferences", "/adPrefs")
            addProperty("discoverContent", "/metacontent/discover")
            addProperty("podcastDateFilters", "/metacontent/podcastdatefilters/{id}")
            addProperty("podcastEpisodeIds", "/metacontent/podcastepisodeids/{id}")
        })
        s.add("channelEndpoints", channelIds().map { id ->
            JsonObject().apply {
                addProperty("id", id)
                addProperty("homeContent", "/metacontent/home/$id")
                addProperty("discoverContent", "/metacontent/discover")
            }
        }.toJsonArray())
        return s
    }

    fun appSettingsJson(): JsonObject = JsonObject().apply {
        add("channels", channelsJson())
        add("settings", settingsJson())
    }

    // ---- podcasts and episodes -------------------------------------------------------------

    fun feedPath(podcastId: Int) = "/metacontent/podcastfeed/$podcastId"

    fun episodeAudioSeconds(episodeId: Int): Int? =
        episodeById[episodeId]?.let { minOf(it.int("duration") ?: audioCapSeconds, audioCapSeconds).coerceAtLeast(1) }

    fun clipAudioSeconds(audioId: Int): Int? =
        clipMillis[audioId]?.let { minOf((it + 999) / 1000, audioCapSeconds).coerceAtLeast(1) }

    /** A podcast as the list routes send it: data fields plus endpoint, numberOfItems and dates. */
    fun podcastJson(p: JsonObject): JsonObject {
        val o = p.deepCopy()
        val id = p.int("id")!!
        val eps = episodesByPodcast[id].orEmpty()
        val latest = eps.lastOrNull()?.str("publishedDate")
        o.addProperty("endpoint", feedPath(id))
        o.addProperty("numberOfItems", eps.size)
        if (latest != null) {
            o.putIfAbsent("lastPublishedItem", latest)
            o.putIfAbsent("timeStamp", latest)
            o.putIfAbsent("timeStampFormatted", friendlyDate(latest))
        }
        return o
    }

    fun episodeJson(e: JsonObject): JsonObject {
        val o = e.deepCopy()
        val id = e.int("id")!!
        val p = podcastById[e.int("podcastId")]
        val duration = e.int("duration") ?: 0
        val date = e.str("publishedDate")
        o.putIfAbsent("durationFormatted", formatDuration(duration))
        o.putIfAbsent("fileSize", Mp3.fileBytes(episodeAudioSeconds(id) ?: 1))
        o.putIfAbsent("podcastTitle", p?.str("title"))
        if (date != null) {
            o.putIfAbsent("publishedDateFormatted", DateTimeFormatter.ofPattern("dd.MM.yyyy").format(utc(date)))
            o.putIfAbsent("publishedDateFriendly", friendlyDate(date))
            o.putIfAbsent("timeStamp", date)
        }
        o.putIfAbsent("type", "podcast")
        o.putIfAbsent("url", "/audio/episode/$id.mp3")
        o.putIfAbsent("imageUrl", p?.str("imageUrl"))
        o.putIfAbsent("inHouse", false)
        if (!o.has("enrichedAdMetadata")) p?.get("enrichedAdMetadata")?.let { o.add("enrichedAdMetadata", it.deepCopy()) }
        o.putIfAbsent("shareUrl", "/web/episode/$id")
        return o
    }

    /** Comma list of ids -> the podcasts that exist, in the order asked, each once ("null", "" -> []). */
    fun podcastsByIds(ids: String): JsonArray =
        parseIds(ids).mapNotNull { podcastById[it] }.map(::podcastJson).toJsonArray()

    fun episodesByIds(ids: String): JsonArray =
        parseIds(ids).mapNotNull { episodeById[it] }.map(::episodeJson).toJsonArray()

    /** The newest episode of each podcast asked for, newest first. */
    fun latestEpisodes(ids: String): JsonArray =
        parseIds(ids).mapNotNull { episodesByPodcast[it]?.lastOrNull() }
            .sortedByDescending { it.str("publishedDate") }.map(::episodeJson).toJsonArray()

    private fun selectEpisodes(podcastId: Int, order: String?, year: Int?, month: Int?): List<JsonObject> {
        var eps = episodesByPodcast[podcastId].orEmpty()
        if (year != null && month != null) eps = eps.filter { e ->
            val d = utc(e.str("publishedDate")!!); d.year == year && d.monthValue == month
        }
        return if (order.equals("asc", ignoreCase = true)) eps else eps.reversed()
    }

    /**
     * One page of a podcast's episode feed: the podcast with `items` and, as `endpoint`, the path of
     * the next page (null on the last page). Query: order=asc|desc (default desc), year+month,
     * items=<page size>, offset=<cursor>.
     */
    fun feedPage(podcastId: Int, q: Map<String, String>): JsonObject? {
        val p = podcastById[podcastId] ?: return null
        val order = q["order"]?.lowercase()?.takeIf { it == "asc" || it == "desc" } ?: "desc"
        val year = q["year"]?.toIntOrNull()
        val month = q["month"]?.toIntOrNull()
        val size = q["items"]?.toIntOrNull()?.takeIf { it > 0 } ?: feedPageSize
        val offset = q["offset"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val all = selectEpisodes(podcastId, order, year, month)
        val page = all.drop(offset).take(size)
        val o = podcastJson(p)
        o.add("items", page.map(::episodeJson).toJsonArray())
        val next = offset + size
        if (next < all.size) {
            val sb = StringBuilder(feedPath(podcastId)).append("?order=").append(order)
            if (year != null && month != null) sb.append("&year=").append(year).append("&month=").append(month)
            if (q["items"] != null) sb.append("&items=").append(size)
            sb.append("&offset=").append(next)
            o.addProperty("endpoint", sb.toString())
        } else {
            o.add("endpoint", JsonNull.INSTANCE)
        }
        return o
    }

    fun episodeIds(podcastId: Int, order: String?): JsonArray? {
        if (podcastId !in podcastById) return null
        val asc = order?.lowercase() != "desc"
        return selectEpisodes(podcastId, if (asc) "asc" else "desc", null, null)
            .map { it.int("id")!! }.fold(JsonArray()) { a, id -> a.apply { add(id) } }
    }

    /** One entry per month that has episodes, newest month first: {year, month, title}. */
    fun dateFilters(podcastId: Int): JsonArray? {
        if (podcastId !in podcastById) return null
        return episodesByPodcast[podcastId].orEmpty()
            .map { utc(it.str("publishedDate")!!) }.map { it.year to it.monthValue }.distinct()
            .sortedWith(compareByDescending<Pair<Int, Int>> { it.first }.thenByDescending { it.second })
            .map { (y, m) ->
                JsonObject().apply {
                    addProperty("year", y); addProperty("month", m)
                    addProperty("title", MONTHS[m - 1].replaceFirstChar { it.uppercase() } + " " + y)
                }
            }.toJsonArray()
    }

    // ---- categories ----------------------------------------------------------------------------

    private fun categoryPodcasts(c: JsonObject): List<JsonObject> =
        c.getAsJsonArray("podcastIds")?.mapNotNull { podcastById[it.asInt] }.orEmpty()

    fun categoriesJson(): JsonArray = categories.map { c ->
        val pods = categoryPodcasts(c)
        JsonObject().apply {
            addProperty("title", c.str("title"))
            addProperty("description", c.str("description"))
            addProperty("endpoint", "/metacontent/category/${c.str("key")}")
            addProperty("isGroup", c.get("isGroup")?.asBoolean ?: false)
            addProperty("numberOfItems", pods.size)
            add("podcasts", pods.map(::podcastJson).toJsonArray())
            addProperty("iconImageUrl", c.str("iconImageUrl"))
        }
    }.toJsonArray()

    fun categoryPodcastsJson(key: String): JsonArray? =
        categories.firstOrNull { it.str("key") == key }?.let { c -> categoryPodcasts(c).map(::podcastJson).toJsonArray() }

    fun rankedCategoriesJson(): JsonArray = categories.withIndex()
        .sortedBy { (i, c) -> c.int("sortOrder") ?: (i + 1) }
        .map { (i, c) ->
            JsonObject().apply {
                addProperty("id", i + 1)
                addProperty("name", c.str("key"))
                addProperty("displayName", c.str("title"))
                addProperty("sortOrder", c.int("sortOrder") ?: (i + 1))
            }
        }.toJsonArray()

    // ---- search --------------------------------------------------------------------------------

    fun searchPodcasts(s: String): JsonArray =
        if (s.isBlank()) JsonArray()
        else podcasts.filter { it.str("title")?.contains(s.trim(), ignoreCase = true) == true }.map(::podcastJson).toJsonArray()

    fun suggestions(s: String): JsonArray =
        if (s.isBlank()) JsonArray()
        else podcasts.mapNotNull { it.str("title") }.filter { it.contains(s.trim(), ignoreCase = true) }.take(10)
            .fold(JsonArray()) { a, t -> a.apply { add(t) } }

    /** A channel whose name matches wins over a podcast; neither -> all fields absent. */
    fun speechSearch(query: String): JsonObject {
        val q = query.trim()
        fun matches(title: String?) = title != null && q.isNotEmpty() &&
            (title.contains(q, ignoreCase = true) || q.contains(title, ignoreCase = true))
        val o = JsonObject()
        val ch = channels.firstOrNull { matches(it.str("name")) }
        if (ch != null) {
            o.addProperty("channelId", ch.int("id")); o.addProperty("channelName", ch.str("name"))
            return o
        }
        podcasts.firstOrNull { matches(it.str("title")) }?.let {
            o.addProperty("podcastId", it.int("id")); o.addProperty("podcastTitle", it.str("title"))
        }
        return o
    }

    // ---- home and discovery content ------------------------------------------------------------

    fun homeContent(channelId: Int): JsonArray? =
        root.getAsJsonObject("homeContent")?.getAsJsonArray(channelId.toString())?.let(::expandSections)

    fun discoverContent(): JsonArray = root.getAsJsonArray("discoverContent")?.let(::expandSections) ?: JsonArray()

    private fun expandSections(sections: JsonArray): JsonArray = sections.map { s ->
        val o = s.asJsonObject.deepCopy()
        o.add("items", (o.getAsJsonArray("items") ?: JsonArray()).map { expandItem(it.asJsonObject) }.toJsonArray())
        o
    }.toJsonArray()

    private fun audioOf(e: JsonObject): JsonObject {
        val full = episodeJson(e)
        return JsonObject().apply {
            addProperty("date", full.str("publishedDate"))
            addProperty("dateFriendly", full.str("publishedDateFriendly"))
            addProperty("description", full.str("description"))
            addProperty("duration", (e.int("duration") ?: 0) * 1000)
            addProperty("id", e.int("id"))
            addProperty("title", full.str("title"))
            addProperty("url", full.str("url"))
        }
    }

    /**
     * Items may name data instead of repeating it: "podcastId" fills id/title/imageUrl/channelId/
     * enrichedAdMetadata from that podcast (and, with "episodes": n, audio = its n newest episodes);
     * "episodeId" fills the same from the episode's podcast with audio = that episode.
     */
    private fun expandItem(item: JsonObject): JsonObject {
        val o = item.deepCopy()
        val episode = o.remove("episodeId")?.asInt?.let { episodeById[it] }
        val podcast = (o.remove("podcastId")?.asInt ?: episode?.int("podcastId"))?.let { podcastById[it] }
        val count = o.remove("episodes")?.asInt
        if (podcast != null) {
            o.putIfAbsent("id", podcast.int("id").toString())
            o.putIfAbsent("title", podcast.str("title"))
            o.putIfAbsent("subtitle", podcast.str("subTitle"))
            o.putIfAbsent("imageUrl", podcast.str("imageUrl"))
            podcast.str("channelId")?.toIntOrNull()?.let { if (!o.has("channelId")) o.addProperty("channelId", it) }
            if (!o.has("enrichedAdMetadata")) podcast.get("enrichedAdMetadata")?.let { o.add("enrichedAdMetadata", it.deepCopy()) }
            val eps = when {
                episode != null -> listOf(episode)
                count != null -> episodesByPodcast[podcast.int("id")].orEmpty().takeLast(count).reversed()
                else -> emptyList()
            }
            if (eps.isNotEmpty() && !o.has("audio")) o.add("audio", eps.map(::audioOf).toJsonArray())
        }
        return o
    }

    // ---- other lists ---------------------------------------------------------------------------

    fun adPreferences(): JsonArray = root.getAsJsonArray("adPreferences")?.deepCopy() ?: JsonArray()

    fun postalCodes(code: String): JsonArray =
        root.objects("postalCodes").filter { it.str("postcode") == code.trim() }.map { it.deepCopy() }.toJsonArray()

    /** ICY entries of a channel (see Icy in Media.kt). */
    fun icyEntries(channelId: Int): List<JsonObject> =
        root.getAsJsonObject("icy")?.getAsJsonArray(channelId.toString())?.map { it.asJsonObject }.orEmpty()

    companion object {
        private val MONTHS = listOf("januar", "februar", "mars", "april", "mai", "juni", "juli", "august",
            "september", "oktober", "november", "desember")

        fun parseIds(ids: String): List<Int> =
            ids.split(',').mapNotNull { it.trim().toIntOrNull() }.distinct()

        private fun utc(date: String) = Instant.parse(date).atZone(ZoneOffset.UTC)

        private fun friendlyDate(date: String): String {
            val d = utc(date)
            return "${d.dayOfMonth}. ${MONTHS[d.monthValue - 1]} ${d.year}"
        }

        private fun formatDuration(seconds: Int): String {
            val h = seconds / 3600; val m = seconds % 3600 / 60; val s = seconds % 60
            return if (h > 0) String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s) else String.format(Locale.ROOT, "%02d:%02d", m, s)
        }
    }
}

internal fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
internal fun JsonObject.int(key: String): Int? = get(key)?.takeUnless { it.isJsonNull }?.let { runCatching { it.asInt }.getOrNull() }
internal fun JsonObject.objects(key: String): List<JsonObject> = getAsJsonArray(key)?.map { it.asJsonObject }.orEmpty()
internal fun List<JsonElement>.toJsonArray(): JsonArray = JsonArray(size).also { a -> forEach { a.add(it) } }

private fun JsonObject.putIfAbsent(key: String, value: Any?) {
    if (has(key) || value == null) return
    when (value) {
        is String -> addProperty(key, value)
        is Number -> addProperty(key, value)
        is Boolean -> addProperty(key, value)
        is JsonElement -> add(key, value)
    }
}
