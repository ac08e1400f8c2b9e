/*
 * Holds the shared fields of a playback log event and serializes them into a flat JSON object of
 * string values. Subclasses fix the action, progen, station type and in-house values. toJSON reads
 * the var fields when it is called, so later changes to program, the dates or sessionId show up in
 * its output.
 */
package com.veldalio.radio.logging.play

import com.veldalio.radio.logging.BaseLog
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

open class PlayEvent (
    val id: String,
    action: String,
    val title: String,
    var program: String,
    var programStartDate: String,
    var programEndDate: String,
    // "4" for episodes, clips and news bulletins
    val stationType: String,
    val stationId: String,
    val nielsenChannelId: String,
    // "news-bulletin" for news bulletins, "podcast" for episodes
    val progen: String,
    val inHouse: Boolean,
    val inHouseId: String?,
    val adLoadType: String,
    val name: String,
    val duration: String,
    var sessionId: String? = null,
): BaseLog(action) {

    /**
     * name, action, inHouse, inHouseId and sessionId are not written; type, isAudio and
     * isfullepisode are fixed strings.
     */
    fun toJSON(): JSONObject {
        val json = JSONObject()
        try {
            json.put("type", "content")
                .put("isAudio", "true")
                .put("assetid", id)
                .put("program", program)
                .put("title", title)
                .put("length", duration)
                .put("airdate", programStartDate)
                .put("scheduledEndDate", programEndDate)
                .put("isfullepisode", "y")
                .put("adloadtype", adLoadType)
                .put("stationType", stationType)
                .put("stationId", stationId)
                .put("subbrand", nielsenChannelId)
                .put("progen", progen)
        }
        catch (e: JSONException) {
            // On a JSONException the stack trace is logged and the object is still returned,
            // keeping any keys put before the failure.
            Timber
                .tag(javaClass.name)
                .i(e.stackTraceToString())
        }

        return json
    }
}
