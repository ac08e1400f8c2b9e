/*
 * Declares consent operations: a banner check, starting the SDK with an app id, banner and
 * preference screens, per-group consent lookup, and a script string for web views.
 */
package com.veldalio.radio.logging.one_trust

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

interface OneTrustRepository {
    fun shouldShowBanner(): Boolean
    fun startSdk(oneTrustAppId: String)
    fun showBanner(activity: FragmentActivity, type: Int = 0)
    /**
     * AppCompatActivity extends FragmentActivity, so callers passing an AppCompatActivity get this
     * Boolean-returning overload.
     */
    fun showBanner(activity: AppCompatActivity, type: Int = 0): Boolean
    fun showPreferenceCenterUI(activity: FragmentActivity)
    fun showPreferenceCenterUI(activity: AppCompatActivity)
    fun getConsentStatusForGroupId(id: String): Boolean
    fun otConsentJSForWebView(): String
}
