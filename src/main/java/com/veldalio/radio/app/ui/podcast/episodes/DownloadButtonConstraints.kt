/*
 * Pins a view to the parent's top and bottom, 2 dp after the download button's end, and shows it
 * only when the download visibility is true.
 */
package com.veldalio.radio.app.ui.podcast.episodes

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Visibility

private class DownloadButtonConstraints(
    private val downloadBtnRef: ConstrainedLayoutReference,
    private val downloadVisibility: Boolean?
) : (ConstrainScope) -> Unit {

    override fun invoke(ref: ConstrainScope) = ref.run {
        top.linkTo(parent.top)
        start.linkTo(downloadBtnRef.end, margin = 2.dp)
        bottom.linkTo(parent.bottom)
        // Both null and false give Invisible, which still keeps the view's space in the layout.
        visibility = if (downloadVisibility == true) Visibility.Visible
        else Visibility.Invisible
    }

}
