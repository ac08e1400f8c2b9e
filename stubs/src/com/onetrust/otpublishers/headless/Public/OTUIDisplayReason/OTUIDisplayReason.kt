// Stand-in for the OneTrust consent SDK's OTUIDisplayReason (com.onetrust.cmp:native-sdk, not served here).
package com.onetrust.otpublishers.headless.Public.OTUIDisplayReason

class OTUIDisplayReason(val responseCode: Int, val responseMessage: String) {
    override fun toString(): String = "OTUIDisplayReason($responseCode, $responseMessage)"
}
