/*
 * Open base of stream outputs with four read-only strings; it uses identity equality.
 */
package com.veldalio.radio.core.sealed.data_stream_type

open class DataStreamOutput(
    val title: String,
    val subtitle: String,
    val imageUrl: String,
    val type: String)
