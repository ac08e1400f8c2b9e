// Stand-in for the app's REST backend (https://api.radio.example, Retrofit ApiService), its ad
// tracker (https://tracker.radio.example, TrackerApiService) and the media hosts named in its
// settings (radio streams, episode audio, images, web pages); see outside-services.md §1 and §6.
// A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver + Gson) answering from
// stubs/data/api.json through ApiData; the settings it serves point every URL back at itself.
//
//   val server = ApiServer(File("stubs/data/api.json")); server.start(0)  // port 0 = any free port
//   server.url              // "http://127.0.0.1:<port>" (use as the base URL of both Retrofit services)
//   server.trackerRequests  // GETs received on /Prod/ais-impressions-ingest
//   server.stop()
//
// Radio streams are served by a second, plain-socket listener (server.streamUrl): the JDK
// HttpServer rewrites header names to "Icy-metaint", and Media3 looks up "icy-metaint" in the
// (case-sensitive) header map of the JDK HttpURLConnection that Robolectric runs with.
package com.veldalio.stubs.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/** One request received on the tracker route; fields are its query parameters. */
data class TrackerRequest(val type: String?, val copyCode: String?, val userId: String?, val timestamp: String?, val query: String)

class ApiServer(dataFile: File) {
    constructor(dataPath: String) : this(File(dataPath))

    private val data = ApiData(dataFile)
    private val restGson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val icyGson: Gson = Gson() // HTML-safe escaping: the JSON never contains an apostrophe
    private var http: HttpServer? = null
    private var streams: ServerSocket? = null
    private var pool: ExecutorService? = null
    private val clients: MutableSet<Socket> = Collections.synchronizedSet(HashSet())
    private val tracked: MutableList<TrackerRequest> = Collections.synchronizedList(ArrayList())
    private val log: MutableList<String> = Collections.synchronizedList(ArrayList())
    private val notificationCounter = AtomicInteger()
    @Volatile private var running = false

    /** Port of the HTTP server (-1 before start). */
    var port: Int = -1
        private set

    /** Port of the radio stream listener: port + 1 when started on a fixed port, else any free port (-1 before start). */
    var streamPort: Int = -1
        private set

    val url: String get() = "http://127.0.0.1:$port"
    val streamUrl: String get() = "http://127.0.0.1:$streamPort"

    /** Tracker GETs received so far, oldest first. */
    val trackerRequests: List<TrackerRequest> get() = synchronized(tracked) { tracked.toList() }

    /** "METHOD /path?query" of every request received so far (the last 5000). */
    val requestLog: List<String> get() = synchronized(log) { log.toList() }

    /** Starts on [port] (0 = a free port) and returns the port. */
    @Synchronized
    fun start(port: Int = 0): Int {
        check(!running) { "already started" }
        val loopback = InetAddress.getByName("127.0.0.1")
        val threads = AtomicInteger()
        val executor = Executors.newCachedThreadPool { r ->
            Thread(r, "api-stand-in-${threads.incrementAndGet()}").apply { isDaemon = true }
        }
        val server = HttpServer.create(InetSocketAddress(loopback, port), 64)
        server.createContext("/") { ex -> handle(ex) }
        server.executor = executor
        // Streams on the next port when a fixed port is asked for (any free one if that is taken).
        val streamSocket = (if (port != 0) runCatching { ServerSocket(port + 1, 64, loopback) }.getOrNull() else null)
            ?: ServerSocket(0, 64, loopback)
        running = true
        pool = executor; http = server; streams = streamSocket
        server.start()
        this.port = server.address.port
        this.streamPort = streamSocket.localPort
        executor.execute { acceptStreams(streamSocket) }
        return this.port
    }

    @Synchronized
    fun stop() {
        if (!running) return
        running = false
        runCatching { streams?.close() }
        synchronized(clients) { clients.toList() }.forEach { runCatching { it.close() } }
        http?.stop(0)
        pool?.shutdownNow()
        http = null; streams = null; pool = null
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private fun handle(ex: HttpExchange) {
        try {
            var rawPath = ex.requestURI.rawPath ?: "/"
            var rawQuery = ex.requestURI.rawQuery
            // The app appends "&year=..&month=.." without "?" when no order is stored: treat it as a query.
            val amp = rawPath.indexOf('&')
            if (amp >= 0) {
                rawQuery = listOfNotNull(rawPath.substring(amp + 1), rawQuery).joinToString("&")
                rawPath = rawPath.substring(0, amp)
            }
            val seg = rawPath.split('/').filter { it.isNotEmpty() }.map(::decode)
            val q = parseQuery(rawQuery)
            record("${ex.requestMethod} ${ex.requestURI}")
            if (ex.requestMethod != "GET" && ex.requestMethod != "HEAD") {
                sendJson(ex, error("method not allowed"), 405)
            } else {
                route(ex, seg, q, rawQuery ?: "")
            }
        } catch (e: IOException) {
            // client went away
        } catch (e: Exception) {
            runCatching { sendJson(ex, error(e.toString()), 500) }
        } finally {
            ex.close()
        }
    }

    private fun route(ex: HttpExchange, seg: List<String>, q: Map<String, String>, rawQuery: String) {
        fun at(i: Int) = seg.getOrNull(i)
        val s0 = at(0); val s1 = at(1); val n = seg.size
        when {
            s0 == "metacontent" -> when {
                s1 == "settings" && at(2) == "v2" && n == 3 -> sendJson(ex, data.appSettingsJson())
                s1 == "channels" && n == 2 -> sendJson(ex, data.channelsJson())
                s1 == "podcastcategories" && n == 2 -> sendJson(ex, data.categoriesJson())
                s1 == "podcastcategories" && at(2) == "ranked" && n == 3 -> sendJson(ex, data.rankedCategoriesJson())
                s1 == "podcasts" && at(2) == "v2" && n == 3 -> sendJson(ex, data.categoriesJson())
                s1 == "podcasts" && n <= 3 -> sendJson(ex, data.podcastsByIds(at(2) ?: ""))
                s1 == "category" && n == 3 -> sendOr404(ex, data.categoryPodcastsJson(at(2)!!))
                s1 == "podcastfeed" && n == 3 -> sendOr404(ex, at(2)!!.toIntOrNull()?.let { data.feedPage(it, q) })
                s1 == "podcastitems" && n <= 3 -> sendJson(ex, data.episodesByIds(at(2) ?: ""))
                s1 == "podcastepisodeids" && n == 3 -> sendOr404(ex, at(2)!!.toIntOrNull()?.let { data.episodeIds(it, q["order"]) })
                s1 == "podcastdatefilters" && n == 3 -> sendOr404(ex, at(2)!!.toIntOrNull()?.let { data.dateFilters(it) })
                s1 == "latestepisodes" && n <= 3 -> sendJson(ex, data.latestEpisodes(at(2) ?: ""))
                s1 == "home" && n == 3 -> sendOr404(ex, at(2)!!.toIntOrNull()?.let { data.homeContent(it) })
                s1 == "discover" && n == 2 -> sendJson(ex, data.discoverContent())
                s1 == "podcast" && at(2) == "search" && at(3) == "auto" && n <= 5 -> sendJson(ex, data.suggestions(at(4) ?: ""))
                s1 == "podcast" && at(2) == "search" && n <= 4 -> sendJson(ex, data.searchPodcasts(at(3) ?: ""))
                else -> notFound(ex)
            }
            s0 == "adPrefs" && n == 1 -> sendJson(ex, data.adPreferences())
            s0 == "postalcode" && n <= 2 -> sendJson(ex, data.postalCodes(at(1) ?: ""))
            s0 == "speech" && s1 == "search" && n == 2 -> sendJson(ex, data.speechSearch(q["query"] ?: ""))
            s0 == "notification" && n <= 2 -> notification(ex, at(1) ?: q["userid"], q)
            s0 == "Prod" && s1 == "ais-impressions-ingest" && n == 2 -> {
                tracked.add(TrackerRequest(q["type"], q["copycode"], q["userid"], q["timestamp"], rawQuery))
                ex.sendResponseHeaders(200, -1)
            }
            s0 == "stream" -> {
                // Radio streams live on the stream listener (see the header of this file).
                ex.responseHeaders.add("Location", streamUrl + ex.requestURI.rawPath + (ex.requestURI.rawQuery?.let { "?$it" } ?: ""))
                ex.sendResponseHeaders(302, -1)
            }
            s0 == "audio" && n == 3 -> audio(ex, s1!!, at(2)!!)
            // Any path under /images, or whose last segment ends in png, jpg, jpeg, webp or gif,
            // gets a 32-pixel solid-colour PNG whose colour comes from the path, sent as image/png
            // even for a .jpg or .webp name, unlike a real image host, which returns the stored
            // picture in its own format.
            s0 == "images" || seg.lastOrNull()?.substringAfterLast('.')?.lowercase() in IMAGE_EXTENSIONS ->
                sendBytes(ex, Png.solid(Png.colourOf(seg.joinToString("/"))), "image/png")
            s0 == "web" -> {
                val title = seg.drop(1).joinToString(" / ").ifEmpty { "web" }.escapeHtml()
                // Every /web path gets the same placeholder page, with only the path segments as
                // its title, unlike a real web host, which returns the page's own content.
                val html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head>" +
                    "<body><h1>$title</h1><p>Page served by the API stand-in.</p></body></html>"
                sendBytes(ex, html.toByteArray(Charsets.UTF_8), "text/html; charset=utf-8")
            }
            else -> notFound(ex)
        }
    }

    /** SilentNotification from the query (notificationId, pxType, title, message, url), with defaults. */
    private fun notification(ex: HttpExchange, userId: String?, q: Map<String, String>) {
        if (userId.isNullOrBlank()) return notFound(ex)
        val o = JsonObject().apply {
            addProperty("notificationId", q["notificationId"] ?: "n${notificationCounter.incrementAndGet()}")
            addProperty("pxType", q["pxType"] ?: "url")
            addProperty("title", q["title"] ?: "Melding")
            addProperty("message", q["message"] ?: "Hei, $userId")
            addProperty("url", q["url"] ?: "/web/notification/$userId")
        }
        sendJson(ex, o)
    }

    /** Finite MP3 for /audio/episode/<id>.mp3 and /audio/<clip|news>/<id>.mp3, with Range support. */
    private fun audio(ex: HttpExchange, kind: String, file: String) {
        val id = file.removeSuffix(".mp3").toIntOrNull() ?: return notFound(ex)
        val seconds = (if (kind == "episode") data.episodeAudioSeconds(id) else data.clipAudioSeconds(id))
            ?: return notFound(ex)
        // Episode, clip and news audio here is silence built from MPEG frames at 128 kbps, with a
        // length taken only from the data file's seconds for that id, unlike real hosted audio,
        // which carries the recorded sound.
        val bytes = Mp3.file(seconds)
        val total = bytes.size
        ex.responseHeaders.add("Content-Type", "audio/mpeg")
        ex.responseHeaders.add("Accept-Ranges", "bytes")
        var start = 0
        var end = total - 1
        var status = 200
        val range = ex.requestHeaders.getFirst("Range")?.trim()
        val m = range?.let { Regex("""bytes=(\d*)-(\d*)""").matchEntire(it) }
        if (m != null && (m.groupValues[1].isNotEmpty() || m.groupValues[2].isNotEmpty())) {
            val (a, b) = m.destructured
            if (a.isEmpty()) {
                start = (total - (b.toLongOrNull() ?: 0L)).coerceAtLeast(0L).toInt()
            } else {
                start = a.toLongOrNull()?.coerceAtMost(Int.MAX_VALUE.toLong())?.toInt() ?: Int.MAX_VALUE
                if (b.isNotEmpty()) end = minOf(b.toLongOrNull() ?: Long.MAX_VALUE, (total - 1).toLong()).toInt()
            }
            if (start >= total || start > end) {
                ex.responseHeaders.add("Content-Range", "bytes */$total")
                ex.sendResponseHeaders(416, -1)
                return
            }
            status = 206
            ex.responseHeaders.add("Content-Range", "bytes $start-$end/$total")
        }
        val length = end - start + 1
        if (ex.requestMethod == "HEAD") {
            ex.responseHeaders.set("Content-Length", length.toString())
            ex.sendResponseHeaders(status, -1)
            return
        }
        ex.sendResponseHeaders(status, length.toLong())
        ex.responseBody.use { it.write(bytes, start, length) }
    }

    private fun notFound(ex: HttpExchange) = sendJson(ex, error("not found: ${ex.requestURI}"), 404)

    private fun sendOr404(ex: HttpExchange, body: JsonElement?) = if (body == null) notFound(ex) else sendJson(ex, body)

    private fun sendJson(ex: HttpExchange, body: JsonElement, status: Int = 200) =
        sendBytes(ex, restGson.toJson(absolute(body)).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8", status)

    private fun sendBytes(ex: HttpExchange, bytes: ByteArray, type: String, status: Int = 200) {
        ex.responseHeaders.add("Content-Type", type)
        if (ex.requestMethod == "HEAD") {
            ex.sendResponseHeaders(status, -1)
            return
        }
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    private fun error(message: String) = JsonObject().apply { addProperty("error", message) }

    /** Copy of [e] in which every path string ("/...") becomes an absolute URL of this server. */
    private fun absolute(e: JsonElement): JsonElement = when {
        e.isJsonObject -> JsonObject().also { o -> e.asJsonObject.entrySet().forEach { (k, v) -> o.add(k, absolute(v)) } }
        e.isJsonArray -> JsonArray().also { a -> e.asJsonArray.forEach { a.add(absolute(it)) } }
        e.isJsonPrimitive && e.asJsonPrimitive.isString -> {
            val s = e.asString
            when {
                !s.startsWith("/") || s.startsWith("//") || s.any { it.isWhitespace() } -> e
                s.startsWith("/stream/") -> JsonPrimitive(streamUrl + s)
                else -> JsonPrimitive(url + s)
            }
        }
        else -> e
    }

    private fun record(line: String) = synchronized(log) {
        if (log.size >= 5000) log.removeAt(0)
        log.add(line)
    }

    // ---- radio streams (plain socket, HTTP/1.1 with Connection: close) -------------------------

    private fun acceptStreams(socket: ServerSocket) {
        while (running) {
            val client = try { socket.accept() } catch (e: IOException) { break }
            try {
                pool?.execute { serveStream(client) } ?: client.close()
            } catch (e: Exception) {
                runCatching { client.close() }
            }
        }
    }

    /** GET /stream/<channelId>/<quality>.mp3: endless silent MP3, ICY metadata if "Icy-MetaData: 1". */
    private fun serveStream(sock: Socket) {
        clients.add(sock)
        try {
            sock.tcpNoDelay = true
            sock.soTimeout = 10_000
            val input = sock.getInputStream().buffered()
            val requestLine = readLine(input) ?: return
            val headers = HashMap<String, String>()
            while (true) {
                val line = readLine(input) ?: return
                if (line.isEmpty()) break
                val i = line.indexOf(':')
                if (i > 0) headers[line.substring(0, i).trim().lowercase()] = line.substring(i + 1).trim()
            }
            val parts = requestLine.split(' ')
            val method = parts.getOrNull(0) ?: ""
            val target = parts.getOrNull(1) ?: "/"
            record("$method $target (stream)")
            val out = BufferedOutputStream(sock.getOutputStream(), 8192)
            val m = Regex("""/stream/(\d+)/([A-Za-z]+)\.mp3""").matchEntire(target.substringBefore('?'))
            val channelId = m?.groupValues?.get(1)?.toIntOrNull()
            val kbps = channelId?.let { data.streamKbps(it, m.groupValues[2]) }
            if (channelId == null || kbps == null || (method != "GET" && method != "HEAD")) {
                val body = "not found".toByteArray()
                out.write(("HTTP/1.1 404 Not Found\r\nContent-Type: text/plain\r\nContent-Length: ${body.size}\r\n" +
                    "Connection: close\r\n\r\n").toByteArray(Charsets.ISO_8859_1))
                out.write(body); out.flush()
                return
            }
            val bitrate = Mp3.supportedKbps(kbps)
            val icy = headers["icy-metadata"] == "1"
            val name = (data.channel(channelId)?.str("name") ?: "channel $channelId").filter { it.code in 32..126 }
            val head = StringBuilder("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nCache-Control: no-cache\r\n")
                .append("Connection: close\r\nicy-name: ").append(name).append("\r\nicy-br: ").append(bitrate).append("\r\n")
            if (icy) head.append("icy-metaint: ").append(data.icyMetaInt).append("\r\n")
            head.append("\r\n")
            out.write(head.toString().toByteArray(Charsets.ISO_8859_1))
            out.flush()
            if (method == "HEAD") return
            // The radio stream is endless silent frames at the nearest supported bitrate, with ICY
            // titles cycled from the data file, unlike a real radio stream, which carries live
            // audio.
            Mp3.stream(out, bitrate, if (icy) data.icyMetaInt else null, { icyBlock(channelId, it) }, { running && !sock.isClosed })
        } catch (e: IOException) {
            // client disconnected
        } catch (e: InterruptedException) {
            // server stopping
        } finally {
            clients.remove(sock)
            runCatching { sock.close() }
        }
    }

    /** The channel's ICY entries in turn, icySecondsPerItem each, as StreamTitle/StreamUrl text. */
    private fun icyBlock(channelId: Int, elapsedMs: Long): Icy.Block? {
        val entries = data.icyEntries(channelId)
        if (entries.isEmpty()) return null
        val period = data.icySecondsPerItem * 1000L
        val slot = elapsedMs / period
        val entry = entries[(slot % entries.size).toInt()].deepCopy()
        entry.addProperty("elapsed", elapsedMs % period)
        entry.int("metaContentId")?.let { entry.addProperty("id", it) }
        val title = listOfNotNull(entry.str("artist"), entry.str("title")).joinToString(" - ")
        return Icy.Block(slot, Icy.text(title, icyGson.toJson(absolute(entry))))
    }

    private companion object {
        val IMAGE_EXTENSIONS = setOf("png", "jpg", "jpeg", "webp", "gif")

        fun decode(s: String): String = runCatching { URLDecoder.decode(s.replace("+", "%2B"), Charsets.UTF_8) }.getOrDefault(s)

        fun parseQuery(raw: String?): Map<String, String> =
            raw?.split('&')?.filter { it.isNotEmpty() }?.associate {
                val i = it.indexOf('=')
                if (i < 0) decodeQuery(it) to "" else decodeQuery(it.substring(0, i)) to decodeQuery(it.substring(i + 1))
            }.orEmpty()

        fun decodeQuery(s: String): String = runCatching { URLDecoder.decode(s, Charsets.UTF_8) }.getOrDefault(s)

        fun readLine(input: InputStream): String? {
            val sb = StringBuilder()
            while (true) {
                val c = input.read()
                if (c < 0) return if (sb.isEmpty()) null else sb.toString()
                if (c == '\n'.code) return sb.toString().trimEnd('\r')
                if (sb.length > 8192) return null
                sb.append(c.toChar())
            }
        }

        fun String.escapeHtml() = replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    }
}

/** Starts the stand-in on args[0] (default 8750) with data file args[1] (default stubs/data/api.json). */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8750
    val file = File(args.getOrNull(1) ?: "stubs/data/api.json")
    require(file.isFile) { "data file not found: ${file.absolutePath}" }
    val server = ApiServer(file)
    server.start(port)
    println("API stand-in on ${server.url}")
    println("radio streams on ${server.streamUrl}")
    Thread.currentThread().join()
}
