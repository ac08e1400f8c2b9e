/*
 * Shows a sponsor's text in uppercase with a 2dp divider above and below it, all in the same fixed
 * color. The text is the only element tied to the parent, and both dividers take their position
 * and width from the text. As a result, the frame always matches the text's width.
 */
package com.veldalio.radio.app.ui.home.content.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.veldalio.radio.core.network.model.Sponsors
import java.util.Locale

@Composable
fun SponsorBox (
    sponsor: Sponsors,
    modifier: Modifier = Modifier
) {


    ConstraintLayout(modifier = modifier
        .fillMaxWidth()) {


        val (topDivider, sponsorText, bottomDivider) = createRefs()


        Divider(
            color = Color(android.graphics.Color.parseColor(("#004e91"))),
            thickness = 2.dp,
            modifier = Modifier.constrainAs(topDivider){
                bottom.linkTo(sponsorText.top, margin = 5.dp)
                start.linkTo(sponsorText.start)
                end.linkTo(sponsorText.end)
                // fillToConstraints stretches the divider across the span between the text's start
                // and end.
                width = Dimension.fillToConstraints
            }
        )

        // sponsor.text must be non-null, because !! throws otherwise. It is uppercased with the
        // device's default locale, so the casing follows that locale's rules.
        Text(
            text = sponsor.text!!.uppercase(Locale.getDefault()),
            modifier = Modifier.constrainAs(sponsorText) {
                start.linkTo(parent.start)
                // The text has 10dp margins at top and bottom. The top divider sits 5dp above the
                // text, so the divider, being 2dp thick, starts 3dp below the parent's top.
                top.linkTo(parent.top, 10.dp)
                bottom.linkTo(parent.bottom, 10.dp)
            },
            color = Color(android.graphics.Color.parseColor("#004e91")),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 2,
            style = MaterialTheme.typography.body2
        )

        Divider(
            color = Color(android.graphics.Color.parseColor(("#004e91"))),
            thickness = 2.dp,
            modifier = Modifier.constrainAs(bottomDivider){
                // This mirrors the top divider: it sits 5dp below the text and ends 3dp above the
                // parent's bottom.
                top.linkTo(sponsorText.bottom, margin = 5.dp)
                start.linkTo(sponsorText.start)
                end.linkTo(sponsorText.end)
                width = Dimension.fillToConstraints
            }
        )
    }
}
