// Stand-in for the AWS KinesisRecorder (com.amazonaws:aws-android-sdk-kinesis, not served here); see AbstractKinesisRecorder.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder

import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.regions.Regions
import java.io.File

class KinesisRecorder(directory: File, region: Regions, credentialsProvider: AWSCredentialsProvider) :
    AbstractKinesisRecorder(directory, region, credentialsProvider, "kinesis_recorder")
