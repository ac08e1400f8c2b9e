package com.veldalio.radio.core.network.response

/**
 * Outcome of one API call made through [safeApiCall]: the parsed value, an I/O failure on the
 * network, or any other error (HTTP error status, unreadable body).
 */
sealed class ResultWrapper<out T> {
    data class Success<out T>(val value: T) : ResultWrapper<T>()

    data class GenericError(val code: Int? = null, val error: String? = null) : ResultWrapper<Nothing>()

    data object NetworkError : ResultWrapper<Nothing>()
}
