/*
 * Gives Java callers static helpers to test, cast and read the message of a
 * ForegroundServiceStartNotAllowedException that is held as a plain object.
 */
package com.veldalio.radio.app.ui.profile

import android.app.ForegroundServiceStartNotAllowedException

class ForegroundServiceStartExceptionApi {
  companion object {
    @JvmStatic
    fun messageOf(exception: ForegroundServiceStartNotAllowedException): String? = exception.message

    @JvmStatic
    fun asForegroundServiceStartNotAllowed(`object`: Any): ForegroundServiceStartNotAllowedException
        = `object` as ForegroundServiceStartNotAllowedException

    @JvmStatic
    fun isForegroundServiceStartNotAllowed(`object`: Any): Boolean = `object` is
        ForegroundServiceStartNotAllowedException
  }
}
