/*
 * Binds a fixed follow value so that a no-argument click handler can pass it to onFollowClick.
 */
package com.veldalio.radio.app.ui.podcast

internal class AboutItemFollowClick internal constructor(
    val onFollowClick: (Boolean) -> Unit,
    val follow: Boolean,
) : Function0<Unit> {

    override fun invoke() {
        onFollowClick.invoke(follow)
    }
}
