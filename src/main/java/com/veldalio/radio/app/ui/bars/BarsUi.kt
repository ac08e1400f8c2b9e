/*
 * Composables for screen chrome: top app bars over a background image, bottom bars with one or two
 * action buttons, and a search field. The top bars put a Coil AsyncImage and a transparent
 * Material3 TopAppBar inside SmallestHeightBox, so the title sits over the picture. Every bottom
 * bar uses the same modifier chain on a transparent BottomAppBar: customShadowTop draws a thin
 * line along the top, then clipToBounds, and ConstraintLayout places the buttons. SearchBar keeps
 * no state of its own: the caller owns the text and gets edits, submits and wipes back through
 * callbacks.
 */
package com.veldalio.radio.app.ui.bars

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.veldalio.radio.player.utils.SmallestHeightBox

val BUTTON_BAR_HEIGHT = 54.dp

/**
 * The opt-in is needed because Material3 marks TopAppBar as experimental. A null
 * backgroundImagePath gives Coil no data to load, so only the bar and the title show.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppBar(
    title: String,
    backgroundImagePath: String?,
    backgroundColor: Color,
) {

    SmallestHeightBox(backgroundColor) {
        AsyncImage(
            modifier = Modifier.fillMaxWidth(),
            model = ImageRequest.Builder(LocalContext.current)
                .data(backgroundImagePath)
                .build(),
            contentDescription = "topbar_background",
            alignment = Alignment.TopStart,
            contentScale = ContentScale.FillWidth,
        )

        // Emitted after the image with a transparent container, so the image behind it stays
        // visible and the white title reads over it.
        TopAppBar(
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.Transparent
            ),
            title = {
                Text(
                    text = title,
                    color = Color.White
                )
            }
        )
    }
}

/**
 * Draws a strip blurRadius tall along the top edge by intersecting a rounded path with a
 * rectangle. With the values ButtonBar passes (blurRadius 5dp, offsetY -4dp), the path spans y =
 * -4dp to 1dp and the rectangle spans 0 to 5dp. Only the overlap, 0 to 1dp, is painted, which
 * gives a 1dp line at the top of the bar.
 */
fun Modifier.customShadowTop(
    color: Color = Color.Black,
    blurRadius: Dp = 1.dp,
    offsetY: Dp = 0.dp,
    offsetX: Dp = 0.dp,
    cornerRadius: Dp = 0.dp
) = this.drawBehind {

    val shadowColor = color

    // Inside apply the receiver is the Path, so the this passed to clipPath is the path, while
    // clipPath and drawRect still resolve on the outer DrawScope.
    Path().apply {
        // Strip along the top edge with rounded top corners; the shadow is clipped to it
        addRoundRect(
            roundRect = RoundRect(
                rect =
                Rect(
                    offset = Offset(
                        x = offsetX.toPx(),
                        y = offsetY.toPx()
                    ),
                    size = this@drawBehind.size.copy(height = blurRadius.toPx())
                ), topLeft = CornerRadius(
                    cornerRadius.toPx(),
                    cornerRadius.toPx()
                ),
                topRight = CornerRadius(
                    cornerRadius.toPx(),
                    cornerRadius.toPx()
                )
            )
        )

        // Intersect keeps only pixels inside both the path and the rectangle below, so the path's
        // y offset decides how much of the rectangle survives.
        clipPath(this, ClipOp.Intersect) {

            // No topLeft is given, so the rectangle starts at the layout origin and ignores
            // offsetX and offsetY. Those offsets move only the clip path.
            drawRect(
                color = shadowColor,
                size = this@drawBehind.size.copy(height = blurRadius.toPx())
            )

        }
    }
}

/**
 * Single-button bar: one button stretched across the bar. enableButton feeds the button's enabled
 * state directly.
 */
@Composable
fun ButtonBar(
    buttonText: String,
    buttonColor: Color,
    enableButton: Boolean = true,
    nextClickAction: () -> Unit,
) {
    // The same chain is used by all three bars. The shadow is drawn behind the content, and
    // clipToBounds keeps anything drawn later inside the bar's bounds.
    BottomAppBar(
        modifier = Modifier
            .fillMaxWidth(1f)
            .customShadowTop(blurRadius = 5.dp, offsetY = (-4).dp, cornerRadius = 2.dp)
            .clipToBounds(),
        containerColor = Color.Transparent,
    ) {

        ConstraintLayout(
            modifier = Modifier.fillMaxWidth(1f)
        ) {

            val (button) = createRefs()

            Button(
                onClick = nextClickAction,
                enabled = enableButton,
                colors = ButtonDefaults.buttonColors(
                    containerColor = buttonColor
                ),
                modifier = Modifier
                    .padding(vertical = 2.dp, horizontal = 5.dp)
                    .constrainAs(button) {
                        // Linking both sides with fillToConstraints stretches the button to the
                        // parent width minus the 5dp margins on each side. The modifier's 5dp
                        // horizontal padding then insets it further.
                        start.linkTo(parent.start, 5.dp)
                        end.linkTo(parent.end, 5.dp)
                        top.linkTo(parent.top, 2.dp)
                        bottom.linkTo(parent.bottom, 2.dp)
                        // fillToConstraints on height makes the button fill the bar's height
                        // between the 2dp top and bottom margins, less the 2dp vertical padding.
                        height = Dimension.fillToConstraints
                        width = Dimension.fillToConstraints
                    }
            ) {
                // The label is always black, whatever buttonColor is.
                Text(
                    text = buttonText,
                    color = Color.Black,
                )
            }
        }
    }
}

/**
 * Two-button bar: next is anchored to the right and prev to the left, each 45% of the bar's width.
 * enableButtons turns both on or off together.
 */
@Composable
fun ButtonBar(
    nextButtonText: String,
    prevButtonText: String,
    buttonColor: Color,
    buttonBarColor: Color = Color.White,
    enableButtons: Boolean = true,
    prevClickAction: () -> Unit,
    nextClickAction: () -> Unit,
) {
    BottomAppBar(
        modifier = Modifier
            .fillMaxWidth(1f)
            .customShadowTop(blurRadius = 5.dp, offsetY = (-4).dp, cornerRadius = 2.dp)
            .clipToBounds(),
        containerColor = Color.Transparent,
    ) {

        ConstraintLayout(
            modifier = Modifier.fillMaxWidth(1f)
        ) {


            val (button, button2) = createRefs()

            Button(
                onClick = nextClickAction,
                enabled = enableButtons,
                colors = ButtonDefaults.buttonColors(
                    containerColor = buttonColor
                ),
                modifier = Modifier
                    .padding(vertical = 2.dp, horizontal = 5.dp)
                    .constrainAs(button) {
                        // Only the end is linked, so the button hugs the right edge. On a 360dp
                        // wide layout, percent(0.45f) gives it 162dp, leaving a gap in the middle
                        // between the two buttons.
                        end.linkTo(parent.end, 5.dp)
                        top.linkTo(parent.top, 2.dp)
                        bottom.linkTo(parent.bottom, 2.dp)
                        width = Dimension.percent(0.45f)
                        height = Dimension.fillToConstraints
                    }
            ) {
                Text(
                    text = nextButtonText,
                    color = Color.Black,
                )
            }

            // Prev is the outlined counterpart of next: a white fill with a border and label in
            // buttonColor, while next is filled with buttonColor.
            Button(
                onClick = prevClickAction,
                enabled = enableButtons,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.White
                ),
                border = BorderStroke(
                    1.5.dp,
                    buttonColor
                ),
                modifier = Modifier
                    .padding(vertical = 2.dp, horizontal = 5.dp)
                    .constrainAs(button2) {
                        start.linkTo(parent.start, 5.dp)
                        top.linkTo(parent.top, 2.dp)
                        bottom.linkTo(parent.bottom, 2.dp)
                        width = Dimension.percent(0.45f)
                        height = Dimension.fillToConstraints
                    }

            ) {
                Text(
                    text = prevButtonText,
                    color = buttonColor,
                )
            }
        }
    }
}


/**
 * In this variant enableButtons decides whether the prev button exists at all, not whether the
 * buttons can be clicked. Neither Button gets an enabled argument, so any button shown stays
 * clickable.
 */
@Composable
fun ButtonBar(
    nextButtonText: String,
    prevButtonText: String,
    buttonColor: Color,
    prevButtonColor: Color = Color.White,
    useButton: Boolean,
    enableButtons: Boolean = true,
    prevClickAction: () -> Unit,
    nextClickAction: () -> Unit,
) {
    BottomAppBar(
        modifier = Modifier
            .fillMaxWidth(1f)
            .customShadowTop(blurRadius = 5.dp, offsetY = (-4).dp, cornerRadius = 2.dp)
            .clipToBounds(),
        containerColor = Color.Transparent,
    ) {

        ConstraintLayout(
            modifier = Modifier.fillMaxWidth(1f)
        ) {


            val (button, button2) = createRefs()

            Button(
                onClick = nextClickAction,
                colors = ButtonDefaults.buttonColors(
                    containerColor = buttonColor
                ),
                modifier = Modifier
                    .padding(vertical = 2.dp, horizontal = 5.dp)
                    .constrainAs(button) {
                        // When prev is shown, next starts 5dp after prev's end. Otherwise it
                        // starts 2dp from the parent's start and widens to 95% of the bar.
                        start.linkTo(if (enableButtons) button2.end else parent.start, if (enableButtons) 5.dp else 2.dp)
                        end.linkTo(parent.end, 5.dp)
                        top.linkTo(parent.top, 2.dp)
                        bottom.linkTo(parent.bottom, 2.dp)
                        // With both start and end linked and a fixed percent width,
                        // ConstraintLayout centres the button between its anchors. When
                        // enableButtons is false, the 95% button is centred between the 2dp and
                        // 5dp margins.
                        width = Dimension.percent(if (enableButtons) 0.45f else 0.95f)
                        height = Dimension.fillToConstraints
                    }
            ) {
                Text(
                    text = nextButtonText,
                    color = Color.Black,
                )
            }

            // When enableButtons is false, button2 is never constrained. Nothing refers to it
            // then, because the start link above switches to parent.start.
            if (enableButtons)  {

                Button(
                    onClick = prevClickAction,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White
                    ),
                    border = BorderStroke(
                        1.5.dp,
                        buttonColor
                    ),
                    modifier = Modifier
                        .padding(vertical = 2.dp, horizontal = 5.dp)
                        .constrainAs(button2) {
                            start.linkTo(parent.start, 5.dp)
                            // This link and next's link to button2.end point at each other, which
                            // makes a horizontal chain. ConstraintLayout spreads the remaining 10%
                            // of the width around the two 45% buttons.
                            end.linkTo(button.start, 5.dp)
                            top.linkTo(parent.top, 2.dp)
                            bottom.linkTo(parent.bottom, 2.dp)
                            width = Dimension.percent(0.45f)
                            height = Dimension.fillToConstraints
                        }

                ) {
                    Text(
                        text = prevButtonText,
                        color = buttonColor,
                    )
                }
            }
        }
    }
}


/**
 * Same layering as AppBar, with a back arrow added as the navigation icon.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppBarWithBackButton(
    backgroundColor: Color,
    title: String,
    backgroundImagePath: String?,
    backButtonClick: () -> Unit
) {

    SmallestHeightBox(backgroundColor) {
        AsyncImage(
            modifier = Modifier.fillMaxWidth(),
            model = ImageRequest.Builder(LocalContext.current)
                .data(backgroundImagePath)
                .build(),
            contentDescription = "topbar_background",
            alignment = Alignment.TopStart,
            contentScale = ContentScale.FillWidth,
        )

        TopAppBar(
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.Transparent
            ),
            title = {
                Text(
                    text = title,
                    color = Color.White
                )
            },
            navigationIcon = {
                IconButton(onClick = {
                    backButtonClick()
                }) {
                    Icon(Icons.Default.ArrowBack, "backIcon")
                }
            }
        )
    }
}


/**
 * Controlled text field: it shows searchText and sends each edit to searchChanged, so the caller
 * has to pass the new value back in or the text won't change. Submitting from the keyboard calls
 * defaultParam with the current text. The wipe icon only calls onWipe, so clearing the text is up
 * to the caller.
 */
@Composable
fun SearchBar(
    modifier: Modifier = Modifier,
    searchText: String = "",
    hint: String = "",
    searchChanged: (String) -> Unit = {},
    onWipe: () -> Unit,
    defaultParam: (String) -> Unit = {},
) {
    // keyboardController holds the focus manager. It is read during composition so the search
    // action below can clear focus.
    val keyboardController = LocalFocusManager.current

    Box(
        modifier = modifier
    ) {
        // The RoundedCornerShape clip rounds the field's grey background to 10dp corners. The
        // underline indicators are all set transparent, so no line shows at the bottom.
        TextField(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp)),
            value = searchText,
            onValueChange = searchChanged,
            textStyle = TextStyle(
                color = Color.Black
            ),
            colors = TextFieldDefaults.textFieldColors(
                backgroundColor = Color(android.graphics.Color.parseColor("#ededed")),
                focusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            ),
            placeholder = { Text(hint, color = Color(android.graphics.Color.parseColor("#9c9c9c"))) },
            leadingIcon = {
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = null
                )
            },
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.None,
                autoCorrect = false,
                keyboardType = KeyboardType.Uri,
                imeAction = ImeAction.Search
            ),
            keyboardActions = KeyboardActions(
                onSearch = {
                    defaultParam(searchText)
                    keyboardController.clearFocus()
                }
            ),
            singleLine = true,
            maxLines = 1,
            trailingIcon = {
                IconButton(onClick = onWipe) {

                    // Tinted black to match the text colour set in textStyle.
                    Icon(
                        imageVector = Icons.Default.Cancel,
                        contentDescription = "wipe_text",
                        tint = Color.Black
                    )
                }
            }
        )
    }
}
