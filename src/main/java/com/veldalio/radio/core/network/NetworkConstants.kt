/*
 * Base addresses for the main API and the ad tracker service.
 */
package com.veldalio.radio.core.network

const val API_URL = "https://api.radio-app.example"
const val AD_TRACKER_URL = "https://adtracker.radio-app.example"
