/*
 * Converts PodcastFilter values to and from JSON objects for Gson. write stores a Date filter as
 * year, month and title, and every other filter as its title only. read collects whichever of
 * those fields appear, then picks the subclass: any year or month gives a Date, and otherwise the
 * title string is matched to a fixed filter.
 */
package com.veldalio.radio.core.network.model

import android.util.Log
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class PodcastFilterTypeAdapter: TypeAdapter<PodcastFilter>() {

    override fun write(out: JsonWriter, value: PodcastFilter?) {
        // A null filter is written as JSON null, which read turns into AllEpisodes rather than
        // back into null.
        when (value) {
            null -> out.nullValue()
            else -> {
                out.beginObject()
                when (value) {
                    is PodcastFilter.Date -> {
                        out.name("year").value(value.year)
                        out.name("month").value(value.month)
                        out.name("title").value(value.title)
                    }
                    is PodcastFilter.Finished -> {
                        out.name("title").value(value.title)
                    }
                    is PodcastFilter.Unfinished -> {
                        out.name("title").value(value.title)
                    }
                    is PodcastFilter.AllEpisodes -> {
                        out.name("title").value(value.title)
                    }
                    is PodcastFilter.Downloaded -> {
                        out.name("title").value(value.title)
                    }
                }
                out.endObject()
            }
        }
    }

    /**
     * Fields absent from the object stay null, so {"title":"Lastet ned"} yields Downloaded, while
     * {"year":2021,"title":"x"} yields Date(2021, null, "x").
     */
    override fun read(reader: JsonReader): PodcastFilter {
        var year: Int? = null
        var month: Int? = null
        var title: String? = null

        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return PodcastFilter.AllEpisodes()
        } else {
            reader.beginObject()
            while (reader.hasNext()) {
                when (reader.nextName()) {
                    "year" -> year = try {
                        reader.nextInt()
                    } catch (e: Exception) {
                        null
                    }
                    "month" -> month = try {
                        reader.nextInt()
                    } catch (e: Exception) {
                        null
                    }
                    "title" -> title = reader.nextString()
                }
            }
            reader.endObject()

            // Without a year or month the title decides which fixed filter this is
            return if (year == null && month == null) {
                when (title) {
                    "Spilte" -> PodcastFilter.Finished()
                    "Uspilte" -> PodcastFilter.Unfinished()
                    "Alle episoder" -> PodcastFilter.AllEpisodes()
                    "Lastet ned" -> PodcastFilter.Downloaded()
                    else -> {
                        // A missing or unmatched title is logged and falls back to AllEpisodes
                        // instead of failing the parse.
                        Log.e("PodcastFilterTypeAdapter", "Unknown filter type")
                        PodcastFilter.AllEpisodes()
                    }
                }
            } else
                PodcastFilter.Date(year, month, title)
        }
    }
}
