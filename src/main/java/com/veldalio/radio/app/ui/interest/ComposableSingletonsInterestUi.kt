/*
 * Holds one composable lazy-list item lambda that renders InterestContentDescription, created once
 * with the object.
 */
package com.veldalio.radio.app.ui.interest

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object ComposableSingletonsInterestUi {
    internal val lambda1: @Composable LazyItemScope.() -> Unit = {
        InterestContentDescription()
    }
}
