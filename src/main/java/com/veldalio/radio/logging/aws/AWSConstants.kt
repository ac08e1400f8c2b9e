/*
 * Holds shared AWS settings in a companion object: the Cognito pool ID, the EU_WEST_1 region, and
 * the Kinesis and Firehose stream names.
 */
package com.veldalio.radio.logging.aws

import com.amazonaws.regions.Regions

class AWSConstants {
    companion object {
        // Kinesis
        const val COGNITO_IDENTITY_POOL_ID = "<COGNITO_IDENTITY_POOL_ID>"
        const val KINESIS_STREAM_NAME = "engagement-stream"
        val AWS_REGION = Regions.EU_WEST_1

        // Firehose
        const val FIRE_HOSE_STREAM_NAME = "rainman-stream"
    }
}
