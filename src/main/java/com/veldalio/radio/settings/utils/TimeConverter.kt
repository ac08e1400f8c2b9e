/*
 * String helpers that turn API timestamps, millisecond durations and year-month-day dates into
 * short display text, including Norwegian month names and weekday constants; each function stands
 * alone and shares no state.
 */
package com.veldalio.radio.settings.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * Takes the part after 'T', drops any '+' offset and keeps hours and minutes, so
 * "2020-01-01T14:30:00+01:00" gives "14:30"; input without 'T' or ':' throws
 * IndexOutOfBoundsException.
 */
fun transformDateToHoursMinutes(date: String): String {
    val time = date.split("T")
    val time2 = time[1].split("+")

    val realTime = time2[0].split(":")

    return realTime[0] + ":" + realTime[1]
}

fun transformDurationToMinutesSeconds(duration: Int): String {
    // Integer division drops leftover milliseconds.
    val fullSeconds = (duration / 1000)
    val seconds = fullSeconds % 60
    // Seconds are zero-padded: 125000 ms gives "2:05".
    val minutes = fullSeconds / 60

    return "${minutes}:${seconds.toString().padStart(2, '0')}"
}

/**
 * Expects year-month-day, so ("Mandag", "2021-03-05") gives "Mandag 05.03 2021".
 */
fun bulletinDateText(day: String, date: String): String {
    val array = date.split("-")

    val year = array[0]
    val month = array[1]
    val numb = array[2]

    return "$day $numb.$month $year"
}

fun transformDurationToMinutes(duration: Int): String {
    // Rounds to the nearest minute: 90000 ms is 1.5, which rounds to "2 min".
    return "${(duration / 60000f).roundToInt()} min"
}

fun convertPublishedDateToRightFormat(date: String?): String? {
    if (date == null) return null
    // The quoted 'Z' is matched as a literal, so the parser's zone is set to UTC. Input that
    // fails to parse returns null.
    var formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.forLanguageTag("nb"))
    formatter.timeZone = TimeZone.getTimeZone("UTC")
    var formatDate: Date? = null
    try {
        formatDate = formatter.parse(date)
    } catch (e: Exception) {}
    if (formatDate != null) {
        val calendarDate = Calendar.getInstance()
        calendarDate.time = formatDate

        val calendarNow = Calendar.getInstance()

        // Both calendars use the device's default time zone, and the year is shown only when it
        // differs from the current year.
        if (calendarNow.get(Calendar.YEAR) != calendarDate.get(Calendar.YEAR)) {
            // 10. august 2019
            formatter = SimpleDateFormat("dd. MMMM yyyy", Locale.forLanguageTag("nb"))
            try {
                return formatter.format(formatDate)
            } catch (e: Exception) {}
        } else {
            // 10. august
            formatter = SimpleDateFormat("dd. MMMM", Locale.forLanguageTag("nb"))
            try {
                return formatter.format(formatDate)
            } catch (e: Exception) {}
        }
    }
    return null
}


/**
 * Norwegian weekday names.
 */
const val MONDAY = "Mandag"
const val TUESDAY = "Tirsdag"
const val WEDNESDAY = "Onsdag"
const val THURSDAY = "Torsdag"
const val FRIDAY = "Fredag"
const val SATURDAY = "L\u00f8rdag"
const val SUNDAY = "S\u00f8ndag"
