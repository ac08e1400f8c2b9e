/*
 * Maps each sleep-timer command to its custom action string and packs or unpacks its duration in a
 * Bundle under the key "duration". Only setting a timer carries a duration.
 */
package com.veldalio.radio.player.sleep_timer

import android.os.Bundle

enum class SleepTimerType(val customAction: String) {
    SET_SLEEP_TIMER("SET_SLEEP_TIMER") {
        override fun buildBundle(duration: Long): Bundle {
            return Bundle().apply { putLong("duration", duration) }
        }

        override fun getDuration(bundle: Bundle): Long? {
            // Bundle.getLong returns 0 when the key is absent.
            return bundle.getLong("duration")
        }
    },


    CANCEL_SLEEP_TIMER("CANCEL_SLEEP_TIMER") {
        override fun buildBundle(duration: Long): Bundle {
            return Bundle()
        }

        override fun getDuration(bundle: Bundle): Long? {
            return null
        }
    };

    abstract fun buildBundle(duration: Long): Bundle

    abstract fun getDuration(bundle: Bundle): Long?
}
