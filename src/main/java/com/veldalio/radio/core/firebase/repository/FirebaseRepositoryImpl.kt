package com.veldalio.radio.core.firebase.repository

/**
 * Uses the device's default time zone; Z writes the offset as, e.g., +0100.
 */
internal fun getTimeStamp(): String {
    val sdf = java.text.SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
        java.util.Locale.forLanguageTag("nb")
    )
    return sdf.format(java.util.Date(System.currentTimeMillis()))
}
