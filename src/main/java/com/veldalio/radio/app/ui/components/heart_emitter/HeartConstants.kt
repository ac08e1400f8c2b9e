/*
 * Named compile-time sizes; Heart's own default size is 32f.
 */
package com.veldalio.radio.app.ui.components.heart_emitter

const val INTERNAL_HEART_SIZE = 30f
const val EXTERNAL_HEART_SIZE = 20f
