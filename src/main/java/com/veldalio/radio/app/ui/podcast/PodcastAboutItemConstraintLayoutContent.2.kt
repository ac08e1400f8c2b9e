/*
 * Lays out a podcast's about section inside a caller-supplied ConstraintLayout scope: a bold
 * title, an author line constrained against the title, and a clickable follow row constrained
 * against the author. Content writes the tracker state, saves the scope's helpers hash code and
 * resets the scope before creating references. It then emits the three children and compares the
 * hash afterwards. If the hash changed, onHelpersChanged runs after composition. The follow flag
 * drives the icon, the label and the click action together, so all three always agree.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.veldalio.radio.app.ui.podcast

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayoutScope

/**
 * constraintScope is shared with the enclosing layout and is cleared on every call to Content, so
 * it must not keep references from an earlier composition.
 */
internal class PodcastAboutItemConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val constraintScope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val spaceBetweenComponents: Dp,
    private val title: String,
    private val author: String,
    private val onFollowClick: (follow: Boolean) -> Unit,
    private val follow: Boolean
) {
    @Composable
    fun Content() {
// set the initial tracker identifier
        contentTracker.value = Unit
// store the current helpers hash code
        val helpersHashCode = constraintScope.helpersHashCode
// resets references used in the scope; reference ids and helper objects
        constraintScope.reset()

// Wrap the constraints.
        constraintScope.apply {
            // References are created after the reset, so each composition gets a fresh set of
            // three, and the children below bind to them in order.
            val (titleRef, authorRef, followRef) = createRefs()
            // The title is padded on all four sides and cut to two lines with an ellipsis, so a
            // long name cannot push the author line off screen.
            Text(
                text = title,
                modifier = Modifier
                    .padding(spaceBetweenComponents)
                    .constrainAs(titleRef, PodcastAboutTitleConstraint),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2

            )
            // The author line has no top padding, so the gap under the title comes only from the
            // title's own bottom padding.
            Text(
                text = author,
                modifier = Modifier
                    .padding(
                        start = spaceBetweenComponents, top = 0.dp,
                        end = spaceBetweenComponents, bottom = spaceBetweenComponents
                    )
                    .constrainAs(authorRef, PodcastAboutAuthorConstraint(titleRef)),
                color = Color(android.graphics.Color.parseColor("#7f8082")),
            )
            // Padding comes before clickable in the modifier chain, so the padded margin around
            // the row does not take taps.
            Row(
                modifier = Modifier
                    .padding(
                        spaceBetweenComponents

                    )
                    .constrainAs(
                        followRef,
                        PodcastAboutFollowIconConstraint(authorRef)
                    )
                    .clickable(
                        onClick = PodcastAboutFollowClickAction(onFollowClick, follow)
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With spaceBetweenComponents at 8dp, the box is 32dp, and the end padding leaves
                // a 24dp glyph plus an 8dp gap before the label.
                Icon(
                    modifier = Modifier
                        .size(24.dp + spaceBetweenComponents)
                        .padding(end = spaceBetweenComponents),
                    imageVector = if (follow) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    contentDescription = "følger knappen"
                )
                Text(
                    text = if (follow) "Følger" else "Følg",
                    fontSize = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        }
// check hashCodes comparing pre/post composition
        if (constraintScope.helpersHashCode != helpersHashCode) {
// dispatch event to recompute the helpers.
            SideEffect {
                // Inside SideEffect the callback runs only after the composition is applied, never
                // while composing.
                onHelpersChanged()
            }
        }
    }
}
