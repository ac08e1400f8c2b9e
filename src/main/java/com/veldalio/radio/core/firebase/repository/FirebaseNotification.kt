/*
 * Carries notification category flags for a platform; all flags but miscellaneous are nullable.
 */
package com.veldalio.radio.core.firebase.repository

/**
 * Only platform has a default; every flag argument is required.
 */
data class FirebaseNotification(val platform: String? = "android",
                                val global: Boolean?,
                                val newsbreak: Boolean?,
                                val podcast: Boolean?,
                                val url: Boolean?,
                                val message: Boolean?,
                                val miscellaneous: Boolean,
)
