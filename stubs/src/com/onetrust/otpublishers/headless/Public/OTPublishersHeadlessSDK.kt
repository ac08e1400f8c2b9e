// Stand-in for the OneTrust consent SDK's OTPublishersHeadlessSDK (com.onetrust.cmp:native-sdk, not served here).
// No consent service: startSDK succeeds at once. Until the banner is answered it is needed and no group holds
// consent; the banner (setupUI) is answered at once with "accept all". The answer and each group's consent are
// kept in the app's own SharedPreferences, so a restart does not ask again. UI calls are recorded in uiCalls
// (the banner and the preference centre report show then hide to the listeners).
package com.onetrust.otpublishers.headless.Public

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason
import com.onetrust.otpublishers.headless.Public.Response.OTResponse
import java.util.concurrent.CopyOnWriteArrayList

class OTPublishersHeadlessSDK(context: Context) {

    /** The banner's answer (the status of every group not set on its own) and each group's consent: 1 given, 0 withdrawn. */
    private val consents = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** Holder of the registered listeners; the app removes a listener with `g_2.a.remove(listener)`. */
    class Listeners {
        @JvmField
        val a: MutableList<OTEventListener> = CopyOnWriteArrayList()
    }

    @JvmField
    val g_2 = Listeners()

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

    /** Needed while the banner has not been answered. */
    fun shouldShowBanner(): Boolean = !consents.contains(BANNER_ANSWER)

    /** Stored status of the group, else the banner's answer, else -1: no consent collected. */
    fun getConsentStatusForGroupId(groupId: String): Int = consents.getInt(groupId, consents.getInt(BANNER_ANSWER, NO_CONSENT))

    /** Sets the consent of one group (for tests and settings screens). */
    fun updatePurposeConsent(groupId: String, isConsentGiven: Boolean) {
        consents.edit().putInt(groupId, if (isConsentGiven) CONSENT_GIVEN else CONSENT_NOT_GIVEN).apply()
    }

    /** A small script that hands the stored consents to a web page. */
    fun getOTConsentJSForWebView(): String {
        val groups = consents.all.filterKeys { it != BANNER_ANSWER }.entries.sortedBy { it.key }.joinToString(",") { "${it.key}:${it.value}" }
        return "javascript:(function(){window.OTExternalConsent={\"groups\":\"$groups\"};})();"
    }

    fun setupUI(activity: FragmentActivity, uiType: Int) {
        uiCalls.add("setupUI:${activity.javaClass.simpleName}:$uiType")
        // No banner to draw here: it is shown, answered with "accept all" and closed at once.
        g_2.a.forEach { it.onShowBanner(OTUIDisplayReason(0, "setupUI")) }
        consents.edit().putInt(BANNER_ANSWER, CONSENT_GIVEN).apply()
        g_2.a.forEach { it.onBannerClickedAcceptAll() }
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
        private const val NO_CONSENT = -1

        /** Where the answers are kept, and the key of the banner's answer. */
        const val PREFERENCES = "onetrust_consent"
        const val BANNER_ANSWER = "banner_answer"
    }
}
