/*
 * Sealed root of stream sources such as `LiveRadio` and `OfflineRadio`.
 */
package com.veldalio.radio.core.sealed.data_stream_type

sealed class DataStreamType
