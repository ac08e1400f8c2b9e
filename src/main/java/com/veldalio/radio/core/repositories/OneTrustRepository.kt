/*
 * Wraps a consent SDK: it starts the SDK, shows the banner and preference center, and reads
 * consent per group id or as a WebView script string.
 */
package com.veldalio.radio.core.repositories

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

interface OneTrustRepository {
    fun startSdk(oneTrustAppId: String)
    fun showBanner(activity: AppCompatActivity, type: Int = 0): Boolean
    fun showPreferenceCenterUI(activity: FragmentActivity)
    fun showPreferenceCenterUI(activity: AppCompatActivity)
    /**
     * AppCompatActivity extends FragmentActivity, so an AppCompatActivity argument selects the
     * Boolean-returning overload, not this Unit one.
     */
    fun showBanner(activity: FragmentActivity, type: Int = 0)
    fun shouldShowBanner(): Boolean
    fun getConsentStatusForGroupId(id: String): Boolean
    fun otConsentJSForWebView(): String
}
