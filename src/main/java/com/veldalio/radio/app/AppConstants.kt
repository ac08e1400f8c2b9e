/*
 * Holds app-wide constants in the companion of an abstract class. It covers the app name,
 * notification and channel base numbers, consent and measurement IDs, and Cast receiver settings,
 * along with the numeric channel IDs. The channel IDs are neither contiguous nor in list order, so
 * mappingTo turns each one into a dense index from 0 to 9 and mappingFrom turns the index back.
 * The two maps must stay exact inverses whenever a channel is added or removed.
 */
package com.veldalio.radio.app

abstract class AppConstants {
    companion object {
        const val APP_NAME = "Lyden Av Norge"
        const val APP_CHANNEL_BASE_ID = 1
        const val PLAYER_NOTIFICATION_ID = 62537
        const val ONE_TRUST_APP_ID = "ONE_TRUST_APP_ID_PLACEHOLDER"
        const val NIELSEN_APP_ID = "NIELSEN_APP_ID_PLACEHOLDER"
        /**
         * Cast custom message namespaces must begin with urn:x-cast:, and the receiver has to
         * listen on this same string.
         */
        const val CASTING_CUSTOM_CHANNEL_NAMESPACE = "urn:x-cast:com.veldalio.radio.p4.media"
        const val CHROMECAST_RECEIVER_ID = "CAST_RECEIVER_ID_PLACEHOLDER"

        // P-channel ID constants
        const val P4 = 1
        /**
         * The ID value does not match the list position: P5_HITS is 8 but maps to index 1, and
         * P5_HITS_NONSTOP is 2 but maps to index 9.
         */
        const val P5_HITS = 8
        const val P9 = 5
        const val P6 = 15
        const val P10 = 3
        const val P7 = 14
        const val NRJ = 13
        const val P8 = 12
        const val P11 = 6
        const val P5_HITS_NONSTOP = 2

        // Map channel IDs to their indices
        val mappingTo = mapOf<Int, Int>(
            P4 to 0,
            P5_HITS to 1,
            P6 to 2,
            P7 to 3,
            P8 to 4,
            P9 to 5,
            P10 to 6,
            P11 to 7,
            NRJ to 8,
            P5_HITS_NONSTOP to 9,
        )

        // Map indices back to channel IDs
        val mappingFrom = mapOf<Int, Int>(
            0 to P4,
            1 to P5_HITS,
            2 to P6,
            3 to P7,
            4 to P8,
            5 to P9,
            6 to P10,
            7 to P11,
            8 to NRJ,
            9 to P5_HITS_NONSTOP
        )
    }
}
