// Stand-in for the OneTrust consent SDK's OTSdkParams (com.onetrust.cmp:native-sdk, not served here).
package com.onetrust.otpublishers.headless.Public.DataModel

/**
 * Only a country code is kept here, unlike OneTrust's builder, which also sets a region code and
 * an API version.
 */
class OTSdkParams private constructor(val otCountryCode: String?) {
    class SdkParamsBuilder private constructor() {
        private var countryCode: String? = null

        fun setOTCountryCode(countryCode: String): SdkParamsBuilder = apply { this.countryCode = countryCode }

        fun build(): OTSdkParams = OTSdkParams(countryCode)

        companion object {
            @JvmStatic
            fun newInstance(): SdkParamsBuilder = SdkParamsBuilder()
        }
    }
}
