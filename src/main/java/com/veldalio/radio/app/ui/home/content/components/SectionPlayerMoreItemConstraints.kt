package com.veldalio.radio.app.ui.home.content.components

import androidx.constraintlayout.compose.ConstrainScope

// Anchors the "more" item to the top, end and bottom of its parent.
internal object SectionPlayerMoreItemConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.apply {
            // Linking both top and bottom centres the item vertically; with no start link it sits
            // against the end.
            top.linkTo(parent.top)
            end.linkTo(parent.end)
            bottom.linkTo(parent.bottom)
        }
    }
}
