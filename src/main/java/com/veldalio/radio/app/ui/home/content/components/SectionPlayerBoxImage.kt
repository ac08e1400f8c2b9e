/*
 * Image slot for a BoxWithConstraints that loads the item's picture sized to the box width. The
 * width is converted from dp to pixels and passed to resizeImage on the parsed URL. AsyncImage
 * then shows the resulting request with a crossfade, filling a 16:9 area.
 */
package com.veldalio.radio.app.ui.home.content.components

import android.net.Uri
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.veldalio.radio.app.ui.ext.resizeImage
import com.veldalio.radio.core.network.model.Item

internal class SectionPlayerBoxImage(
    private val density: Density,
    private val item: Item
) : Function3<BoxWithConstraintsScope, Composer, Int, Unit> {

    override fun invoke(
        contentLayout: BoxWithConstraintsScope,
        composer: Composer,
        changed: Int
    ) {
        // For example, a maxWidth of 360.dp at density 2.0 gives 720 px.
        val imageSize: Int = with(density) { contentLayout.maxWidth.roundToPx() }
        val context = LocalContext.current

        // A null imageUrl skips parsing and resizing, so the request is built with null as its
        // data.
        val listItemIconModel = ImageRequest
            .Builder(context)
            .data(
                data = item
                    .imageUrl
                    ?.let { Uri.parse(it) }
                    ?.resizeImage(imageSize = imageSize)
            )
            .crossfade(
                enable = true
            )
            .build()

        // 16 / 9f is about 1.78, so a 360.dp wide box is 202.5.dp tall. The 20.dp bottom padding
        // sits inside that height, and FillBounds stretches the picture over the remaining area
        // whatever its own shape.
        AsyncImage(
            model = listItemIconModel,
            contentDescription = null,
            modifier = Modifier
                .aspectRatio(ratio = 16 / 9f)
                .padding(bottom = 20.dp),
            contentScale = ContentScale.FillBounds
        )
    }
}
