// Stand-in for the OneTrust consent SDK's OTResponse (com.onetrust.cmp:native-sdk, not served here).
package com.onetrust.otpublishers.headless.Public.Response

class OTResponse(
    val responseType: String,
    val responseCode: Int,
    val responseMessage: String,
    val responseData: String?,
) {
    override fun toString(): String = "OTResponse($responseType, $responseCode, $responseMessage)"
}
