package com.veldalio.radio.core.network.response

import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Runs [apiCall] on [dispatcher] and wraps its outcome, so callers never see the exception:
 * an [IOException] becomes [ResultWrapper.NetworkError], an [HttpException] a
 * [ResultWrapper.GenericError] with its status code, anything else a [ResultWrapper.GenericError]
 * with its message. Cancellation is passed on.
 */
suspend fun <T> safeApiCall(
    dispatcher: CoroutineDispatcher,
    apiCall: suspend () -> T,
): ResultWrapper<T> =
    withContext(dispatcher) {
        try {
            ResultWrapper.Success(apiCall.invoke())
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: IOException) {
            ResultWrapper.NetworkError
        } catch (throwable: HttpException) {
            ResultWrapper.GenericError(throwable.code(), throwable.message())
        } catch (throwable: Throwable) {
            ResultWrapper.GenericError(null, throwable.message)
        }
    }
