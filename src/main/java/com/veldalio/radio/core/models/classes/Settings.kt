/*
 * Holds one settings snapshot as an immutable value with value equality, grouping nested sections
 * such as auth, endpoints and policy with scalar flags and strings.
 */
package com.veldalio.radio.core.models.classes

/**
 * Every property is nullable, and channelEndpoints may also contain null entries.
 */
data class Settings(
    val auth: Auth?,
    val endpoints: Endpoints?,
    val logging: Logging?,
    val policy: Policy?,
    val channelEndpoints: List<ChannelEndpoints?>?,
    val feedRefreshTimeout: String?,
    val searchDelay: String?,
    val showNewAppDisclaimer: Boolean?,
    val showExpiringAppDisclaimer: Boolean?,
    val sponsorColor: String?,
    val enablePollDefaultValue: Boolean?,
    val newFeatures: NewFeatures?,
    val images: Images?,
    val themeColor: String?,
    val urls: Urls?
    )
