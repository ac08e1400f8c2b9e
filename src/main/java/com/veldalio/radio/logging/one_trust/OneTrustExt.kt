/*
 * Turns the consent SDK's banner-hide callback into a Flow that emits true each time the banner is
 * hidden. Collecting the flow registers a listener on the given SDK. Cancelling the collection
 * runs awaitClose, which removes that same listener through the removeEventListener extension
 * below. With a null SDK nothing is registered, so the flow never emits and ends only when its
 * collector is cancelled.
 */
package com.veldalio.radio.logging.one_trust

import com.onetrust.otpublishers.headless.Public.OTEventListener
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import timber.log.Timber

fun oneTrustWaitForBannerClose(otPublisher: OTPublishersHeadlessSDK?): Flow<Boolean> = callbackFlow {
    // Only onHideBanner reacts; every other callback has an empty body, so accept, reject and
    // preference-center events emit nothing.
    val eventListener = object: OTEventListener() {
        override fun allSDKViewsDismissed(p0: String?) {
        }

        override fun onBannerClickedAcceptAll() {
        }

        override fun onBannerClickedRejectAll() {
        }

        override fun onHideBanner() {
            Timber.i("HidesTheBANNNNERKKKK")
            // trySend does not suspend, so this callback returns at once, and its result is
            // ignored.
            trySend(true)
        }

        override fun onHidePreferenceCenter() {
        }

        override fun onHideVendorList() {
        }

        override fun onPreferenceCenterAcceptAll() {
        }

        override fun onPreferenceCenterConfirmChoices() {
        }

        override fun onPreferenceCenterPurposeConsentChanged(category: String?, isActive: Int) {
        }

        override fun onPreferenceCenterPurposeLegitimateInterestChanged(vendor: String?, isActive: Int) {
        }

        override fun onPreferenceCenterRejectAll() {
        }

        override fun onShowBanner(i: OTUIDisplayReason?) {
        }

        override fun onShowPreferenceCenter(i: OTUIDisplayReason?) {
        }

        override fun onShowVendorList() {
        }

        override fun onVendorConfirmChoices() {
        }

        override fun onVendorListVendorConsentChanged(vendor: String?, isActive: Int) {
        }

        override fun onVendorListVendorLegitimateInterestChanged(vendor: String?, isActive: Int) {
        }

    }
    otPublisher?.addEventListener(eventListener)
    awaitClose {
        otPublisher?.removeEventListener(eventListener)
    }
}

fun OTPublishersHeadlessSDK.removeEventListener(eventListener: OTEventListener) {
    // Removes the listener from the collection reached through g_2.a, undoing the addEventListener
    // call made when collection started.
    this.g_2.a.remove(eventListener)
}
