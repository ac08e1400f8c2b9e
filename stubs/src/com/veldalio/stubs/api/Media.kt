// Stand-in for the media the app's backend hosts (outside-services.md §1.3 "not REST" and §6):
// MP3 audio (silent MPEG-1 Layer III frames, as an endless radio stream with optional ICY
// metadata, or as finite episode/clip files) and images (a small solid-colour PNG, written by hand).
package com.veldalio.stubs.api

import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.CRC32
import java.util.zip.Deflater

/** Silent CBR MP3: MPEG-1 Layer III, 44.1 kHz, mono, no CRC, zero side info and main data. */
internal object Mp3 {
    const val SAMPLE_RATE = 44100
    const val SAMPLES_PER_FRAME = 1152
    const val FILE_KBPS = 128
    private val BITRATE_INDEX = mapOf(32 to 1, 40 to 2, 48 to 3, 56 to 4, 64 to 5, 80 to 6, 96 to 7, 112 to 8,
        128 to 9, 160 to 10, 192 to 11, 224 to 12, 256 to 13, 320 to 14)
    private val frames = ConcurrentHashMap<Int, ByteArray>()
    private val files = ConcurrentHashMap<Int, ByteArray>()

    /** Nearest supported bitrate (kbps) to the one asked for. */
    fun supportedKbps(kbps: Int?): Int = BITRATE_INDEX.keys.minByOrNull { kotlin.math.abs(it - (kbps ?: FILE_KBPS)) }!!

    /** One silent frame (unpadded, 144 * bitrate / sample rate bytes). */
    fun frame(kbps: Int): ByteArray = frames.getOrPut(kbps) {
        val index = BITRATE_INDEX[kbps] ?: error("unsupported bitrate $kbps")
        ByteArray(144 * kbps * 1000 / SAMPLE_RATE).also {
            it[0] = 0xFF.toByte()
            it[1] = 0xFB.toByte()                 // sync, MPEG-1, Layer III, no CRC
            it[2] = (index shl 4).toByte()        // bitrate, 44.1 kHz, no padding
            it[3] = 0xC4.toByte()                 // mono, original
        }
    }

    fun framesFor(seconds: Int): Int = (seconds.toLong() * SAMPLE_RATE / SAMPLES_PER_FRAME + 1).toInt()

    fun fileBytes(seconds: Int): Int = framesFor(seconds) * frame(FILE_KBPS).size

    /** A finite silent MP3 of about [seconds] seconds at 128 kbps. */
    fun file(seconds: Int): ByteArray = files.getOrPut(seconds) {
        val f = frame(FILE_KBPS)
        val n = framesFor(seconds)
        ByteArray(n * f.size).also { out -> for (i in 0 until n) System.arraycopy(f, 0, out, i * f.size, f.size) }
    }

    /**
     * Writes an endless stream of silent frames at about real time (a 2 s burst first) until
     * [running] turns false or the client goes away (the write throws). With [metaInt] non-null an
     * ICY metadata block follows every [metaInt] audio bytes: the text of [icy] when its slot
     * changed, else an empty block (single zero byte).
     */
    fun stream(out: OutputStream, kbps: Int, metaInt: Int?, icy: (elapsedMs: Long) -> Icy.Block?, running: () -> Boolean) {
        val frame = frame(kbps)
        val frameNanos = SAMPLES_PER_FRAME * 1_000_000_000L / SAMPLE_RATE
        val burst = (2_000_000_000L / frameNanos).toInt()
        val start = System.nanoTime()
        var sent = 0L
        var sinceMeta = 0
        var lastSlot = Long.MIN_VALUE
        while (running()) {
            val elapsed = System.nanoTime() - start
            val due = burst + elapsed / frameNanos
            while (sent < due) {
                if (metaInt == null) out.write(frame) else {
                    var off = 0
                    while (off < frame.size) {
                        val n = minOf(frame.size - off, metaInt - sinceMeta)
                        out.write(frame, off, n)
                        off += n; sinceMeta += n
                        if (sinceMeta == metaInt) {
                            sinceMeta = 0
                            val block = icy(elapsed / 1_000_000)
                            if (block != null && block.slot != lastSlot) {
                                lastSlot = block.slot
                                out.write(Icy.encode(block.text))
                            } else out.write(0)
                        }
                    }
                }
                sent++
            }
            out.flush()
            Thread.sleep(40)
        }
    }
}

/** ICY in-band metadata as Media3 reads it: `StreamTitle='…';StreamUrl='<json>';`. */
internal object Icy {
    class Block(val slot: Long, val text: String)

    fun text(title: String, urlJson: String): String =
        "StreamTitle='" + title.replace("'", "\u2019") + "';StreamUrl='" + urlJson.replace("'", "\\u0027") + "';"

    /** Length byte (in 16-byte units) followed by the UTF-8 text padded with zeros; at most 4080 bytes. */
    fun encode(text: String): ByteArray {
        var bytes = text.toByteArray(Charsets.UTF_8)
        if (bytes.size > 255 * 16) bytes = bytes.copyOf(255 * 16)
        val units = (bytes.size + 15) / 16
        return ByteArray(1 + units * 16).also { it[0] = units.toByte(); System.arraycopy(bytes, 0, it, 1, bytes.size) }
    }
}

/** A small solid-colour RGB PNG written by hand (signature, IHDR, IDAT, IEND). */
internal object Png {
    private val cache = ConcurrentHashMap<Int, ByteArray>()

    fun solid(rgb: Int, size: Int = 32): ByteArray = cache.getOrPut(rgb) {
        val raw = ByteArrayOutputStream()
        repeat(size) {
            raw.write(0) // filter: none
            repeat(size) { raw.write(rgb shr 16 and 0xFF); raw.write(rgb shr 8 and 0xFF); raw.write(rgb and 0xFF) }
        }
        val deflater = Deflater()
        deflater.setInput(raw.toByteArray()); deflater.finish()
        val z = ByteArrayOutputStream(); val buf = ByteArray(4096)
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf))
        deflater.end()
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        val ihdr = ByteArrayOutputStream().apply {
            int32(size); int32(size); write(8); write(2); write(0); write(0); write(0) // 8-bit RGB
        }.toByteArray()
        chunk(out, "IHDR", ihdr); chunk(out, "IDAT", z.toByteArray()); chunk(out, "IEND", ByteArray(0))
        out.toByteArray()
    }

    /** A colour picked from a string (e.g. the image path), so different images differ. */
    fun colourOf(key: String): Int {
        val h = key.hashCode()
        return ((h and 0x7F) + 64 shl 16) or ((h shr 8 and 0x7F) + 64 shl 8) or ((h shr 16 and 0x7F) + 64)
    }

    private fun ByteArrayOutputStream.int32(v: Int) { write(v ushr 24); write(v ushr 16 and 0xFF); write(v ushr 8 and 0xFF); write(v and 0xFF) }

    private fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        val typeBytes = type.toByteArray(Charsets.US_ASCII)
        out.int32(data.size); out.write(typeBytes); out.write(data)
        val crc = CRC32().apply { update(typeBytes); update(data) }
        out.int32(crc.value.toInt())
    }
}
