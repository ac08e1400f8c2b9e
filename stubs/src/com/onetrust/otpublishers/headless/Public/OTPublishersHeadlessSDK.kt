// Stand-in for the OneTrust consent SDK's OTPublishersHeadlessSDK (com.onetrust.cmp:native-sdk, not served here).
// No consent service: startSDK succeeds at once, no banner is needed, consent is kept per group id in memory,
// and UI calls are recorded in uiCalls (the preference centre reports show then hide to the listeners).
package com.onetrust.otpublishers.headless.Public

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import com.onetrust.otpublishers.headless.Public.Response.OTResponse
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

@Suppress("UNUSED_PARAMETER")
class OTPublishersHeadlessSDK(context: Context) {

    /** Holder of the registered listeners; the app removes a listener with `g_2.a.remove(listener)`. */
    class Listeners {
        @JvmField
        val a: MutableList<OTEventListener> = CopyOnWriteArrayList()
    }

    @JvmField
    val g_2 = Listeners()

    /** Consent per group id: 1 given, 0 withdrawn. */
    private val consents = ConcurrentHashMap<String, Int>()

    /** Every UI call made on the SDK, e.g. "showPreferenceCenterUI:MainActivity" or "setupUI:MainActivity:0". */
    val uiCalls: MutableList<String> = CopyOnWriteArrayList()

    var isStarted = false
        private set
    var sdkParams: OTSdkParams? = null
        private set

    fun startSDK(domain: String, appId: String, language: String, params: OTSdkParams?, callback: OTCallback?) {
        if (domain.isBlank() || appId.isBlank()) {
            callback?.onFailure(OTResponse("OneTrust", 0, "domain and app id are required", null))
            return
        }
        sdkParams = params
        isStarted = true
        callback?.onSuccess(OTResponse("OneTrust", 200, "SDK started for $appId ($language)", null))
    }

    /** Consent counts as collected here, so no banner is needed. */
    fun shouldShowBanner(): Boolean = false

    /** Stored status of the group, or 1 (given) when none was stored, as no banner asks for it. */
    fun getConsentStatusForGroupId(groupId: String): Int = consents[groupId] ?: CONSENT_GIVEN

    /** Sets the consent of one group (for tests and settings screens). */
    fun updatePurposeConsent(groupId: String, isConsentGiven: Boolean) {
        consents[groupId] = if (isConsentGiven) CONSENT_GIVEN else CONSENT_NOT_GIVEN
    }

    /** A small script that hands the stored consents to a web page. */
    fun getOTConsentJSForWebView(): String {
        val groups = consents.entries.sortedBy { it.key }.joinToString(",") { "${it.key}:${it.value}" }
        return "javascript:(function(){window.OTExternalConsent={\"groups\":\"$groups\"};})();"
    }

    fun setupUI(activity: FragmentActivity, uiType: Int) {
        uiCalls.add("setupUI:${activity.javaClass.simpleName}:$uiType")
        // No banner to draw here: it is shown and closed at once.
        g_2.a.forEach { it.onShowBanner(OTUIDisplayReason(0, "setupUI")) }
        g_2.a.forEach { it.onHideBanner() }
    }

    fun showPreferenceCenterUI(activity: FragmentActivity) {
        uiCalls.add("showPreferenceCenterUI:${activity.javaClass.simpleName}")
        g_2.a.forEach { it.onShowPreferenceCenter(OTUIDisplayReason(0, "showPreferenceCenterUI")) }
        g_2.a.forEach { it.onHidePreferenceCenter() }
    }

    fun addEventListener(listener: OTEventListener) {
        g_2.a.add(listener)
    }

    companion object {
        const val CONSENT_GIVEN = 1
        const val CONSENT_NOT_GIVEN = 0
    }
}
