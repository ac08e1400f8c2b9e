/*
 * Implements OneTrustRepository by forwarding each call to the single injected SDK instance. On
 * top of the SDK it adds only fixed start parameters, a mapping from status 1 to true, and a
 * shouldShowBanner check before the banner UI is set up.
 */
package com.veldalio.radio.logging.one_trust

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams
import com.onetrust.otpublishers.headless.Public.OTCallback
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.onetrust.otpublishers.headless.Public.Response.OTResponse
import com.veldalio.radio.core.repositories.OneTrustRepository

class OneTrustRepositoryImpl(private val otPublisher: OTPublishersHeadlessSDK): OneTrustRepository {

    override fun startSdk(oneTrustAppId: String) {
        // Country code "NO" and language "no" are fixed, so every start uses that region and
        // language.
        val otSdkParams =
            OTSdkParams.SdkParamsBuilder.newInstance().setOTCountryCode("NO").build()
        return otPublisher.startSDK(
            "cdn.cookielaw.org",
            oneTrustAppId,
            "no",
            otSdkParams,
            object : OTCallback {
                // Both callbacks have empty bodies, so startSdk passes neither success nor failure
                // on to its caller.
                override fun onSuccess(otSuccessResponse: OTResponse) {
                }

                override fun onFailure(otErrorResponse: OTResponse) {
                }
            }
        )
    }
    override fun showPreferenceCenterUI(activity: AppCompatActivity) {
        return otPublisher.showPreferenceCenterUI(activity)
    }

    override fun showPreferenceCenterUI(activity: FragmentActivity) {
        return otPublisher.showPreferenceCenterUI(activity)
    }

    override fun getConsentStatusForGroupId(id: String): Boolean {
        // Only a status of exactly 1 counts as consent; 0, -1 or any other value gives false.
        return otPublisher.getConsentStatusForGroupId(id) == 1
    }

    override fun otConsentJSForWebView(): String {
        return otPublisher.getOTConsentJSForWebView()
    }

    override fun showBanner(activity: AppCompatActivity, type: Int): Boolean {
        // Returns true only when the SDK says the banner should show and setupUI has been called
        // with the given type; otherwise nothing is set up and false is returned.
        if(otPublisher.shouldShowBanner()) {
            otPublisher.setupUI(activity, type)
            return true
        }
        return false

    }

    /**
     * Makes the same check as the AppCompatActivity overload but does not tell the caller whether
     * the banner was set up.
     */
    override fun showBanner(activity: FragmentActivity, type: Int) {
        if(otPublisher.shouldShowBanner()) {
            otPublisher.setupUI(activity, type)
        }
    }


    override fun shouldShowBanner(): Boolean {
        return otPublisher.shouldShowBanner()
    }
}
