package com.veldalio.radio.core.models.classes

/**
 * Whether the what's-new view is to be shown, and for which app versions.
 */
data class NewFeatures(
    val showView: Boolean?,
    val targetAppVersions: List<String>?
)
