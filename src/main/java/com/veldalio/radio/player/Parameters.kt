/*
 * An immutable key, value and include flag, compared by all three.
 */
package com.veldalio.radio.player

internal data class Parameters(val key: String, val value: String, val include: Boolean)
