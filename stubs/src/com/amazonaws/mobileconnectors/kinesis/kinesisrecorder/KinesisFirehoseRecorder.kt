// Stand-in for the AWS KinesisFirehoseRecorder (com.amazonaws:aws-android-sdk-kinesis, not served here); see AbstractKinesisRecorder.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder

import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.regions.Regions
import java.io.File

class KinesisFirehoseRecorder(directory: File, region: Regions, credentialsProvider: AWSCredentialsProvider) :
    AbstractKinesisRecorder(directory, region, credentialsProvider, "firehose_recorder")
