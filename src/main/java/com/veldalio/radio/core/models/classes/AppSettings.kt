/*
 * Groups an optional channel list with optional settings; either may be null.
 */
package com.veldalio.radio.core.models.classes

data class AppSettings(val channels: List<RadioChannelItem>?, val settings: Settings?)
