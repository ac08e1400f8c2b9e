/*
 * Holds one shared composable lambda, used as row content, that shows the text stored under
 * REGISTER_TITLE in upper case.
 */
package com.veldalio.radio.app.ui.splash

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import com.veldalio.radio.core.network.utils.StringProvider
import com.veldalio.radio.core.network.utils.StringProviderKey

internal object ComposableSingletonsSplashScreenUiKt {
    /**
     * uppercase() uses Kotlin's locale-invariant rules, so the title looks the same whatever the
     * device locale.
     */
    internal val lambda1: @Composable RowScope.() -> Unit = {
        Text(
            text = StringProvider.get(StringProviderKey.REGISTER_TITLE).uppercase(),
        )
    }
}
