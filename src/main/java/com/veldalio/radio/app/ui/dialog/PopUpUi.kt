/*
 * Shows a centred "what's new" popup over a dimmed, full-screen scrim. The card holds a title, an
 * image, a subtitle and an OK button. The caller owns visibility, and every dismissal route only
 * calls onDismiss: the OK button, a tap on the scrim, or the popup's own dismiss request. Also
 * defines a layout modifier that caps a child's measured size and places it at the origin.
 */
package com.veldalio.radio.app.ui.dialog

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.veldalio.radio.app.R
import com.veldalio.radio.core.network.utils.StringProvider
import com.veldalio.radio.core.network.utils.StringProviderKey
import timber.log.Timber

// Label of the pop-up's OK button
internal val popUpOkButtonContent: @Composable RowScope.() -> Unit = {
    Text(text = "OK", color = Color.White, fontSize = 18.sp)
}

@Composable
fun WhatsNewPopup(visible: Boolean, onDismiss: () -> Unit) {
    // Remembered so the same interaction source survives recompositions. It is paired with a null
    // indication, so tapping the scrim shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    // Rebuilt on every composition with a single entry, which the card reads at index 0.
    val listWithViews = listOf<WhatsNewDefaultType>(
        WhatsNewDefaultType(
            title = StringProvider.get(StringProviderKey.POPUP_TITLE),
            subtitle = StringProvider.get(StringProviderKey.POPUP_SUBTITLE),
            imageResource = R.drawable.feature_image1
        )
    )
    if (visible) {
        // onDismissRequest fires on the popup's own dismiss events, such as back presses. It is
        // routed to the same callback as the buttons.
        Popup(alignment = Alignment.Center, onDismissRequest = { onDismiss() }) {
            // Fills the popup with 40% black. Tapping anywhere on it dismisses.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.4f))
                    .clickable(interactionSource = interactionSource, null, onClick = { onDismiss() }),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier
                        .padding(20.dp)
                        .clip(shape = RoundedCornerShape(10.dp))
                        .background(Color.White),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    WhatsNewDefaultView(type = listWithViews[0])
                    Button(
                        onClick = { onDismiss() },
                        modifier = Modifier
                            .widthIn(min = 100.dp)
                            .padding(top = 20.dp, bottom = 10.dp),
                        colors = ButtonDefaults.buttonColors(Color(AndroidColor.parseColor("#c6168d")))
                    ) {
                        Text(
                            text = "OK",
                            color = Color.White
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun WhatsNewDefaultView(type: WhatsNewDefaultType) {
    // The context is needed to build the Coil image request below.
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(start = 20.dp, end = 20.dp, top = 30.dp, bottom = 10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The title is centred and cut to at most two lines.
        Text(
            text = type.title,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 20.dp),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 2
        )
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .background(Color.Red, shape = RoundedCornerShape(10.dp)),
                contentAlignment = Alignment.TopStart,
            ) {
                // aspectRatio is width over height, so a 300 px wide image is laid out about 318
                // px tall. FillBounds stretches the drawable to fill that box exactly, ignoring
                // its own proportions.
                AsyncImage(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(0.9436955f)
                        .background(color = Color.White)
                        .clip(shape = RoundedCornerShape(10.dp)),
                    model = ImageRequest.Builder(context).data(type.imageResource).build(),
                    contentDescription = "image description",
                    contentScale = ContentScale.FillBounds
                )
            }
            Text(
                text = type.subtitle,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 5.dp, end = 5.dp, top = 20.dp),
                fontSize = 18.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Measures the child with its maximum constraints capped at 1440 px wide and 2550 px tall, leaving
 * the minimums unchanged. The node takes the child's measured size and places the child at the
 * origin.
 */
fun Modifier.takeHalfParentWidthAndCenter(): Modifier {
    return layout { measurable, constraints ->
        val maxWidth = constraints.maxWidth
        val maxHeight = constraints.maxHeight

        // For example, a 1600 px maximum becomes 1440, while 1080 is kept. An unbounded maximum
        // width is also capped to 1440.
        val maxWidthAllowed = when {
            maxWidth <= 1440 -> maxWidth
            else -> 1440
        }

        val maxHeightAllowed = when {
            maxHeight <= 2550 -> maxHeight
            else -> 2550
        }
        val placeable = measurable.measure(
            constraints.copy(
                maxWidth = maxWidthAllowed,
                maxHeight = maxHeightAllowed
            )
        )

        Timber.i("maxWidthAllowed: $maxWidth, ${placeable.width}, res: ${maxWidth/2 - placeable.width/2}")
        // placeRelative mirrors the position in right-to-left layouts. At (0, 0) that means the
        // start edge.
        layout(placeable.width, placeable.height) {
            placeable.placeRelative(0, 0)
        }
    }
}
