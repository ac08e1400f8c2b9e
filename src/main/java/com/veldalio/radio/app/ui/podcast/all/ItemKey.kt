/*
 * Wraps a single string key in a data class that Android can parcel.
 */
package com.veldalio.radio.app.ui.podcast.all

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ItemKey(
    val key: String
) : Parcelable
