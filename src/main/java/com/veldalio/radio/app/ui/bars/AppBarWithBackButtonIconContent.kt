/*
 * Draws an app bar's back arrow as a 24 dp image inside an IconButton, which calls backButtonClick
 * on each tap. The label comes from a string resource, so accessibility services can announce the
 * button.
 */
package com.veldalio.radio.app.ui.bars

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.veldalio.radio.app.R

@Composable
internal fun AppBarWithBackButtonIconContent(
    backButtonClick: () -> Unit,
) {
    // ColorFilter.tint paints the drawable white whatever colours the resource itself uses.
    IconButton(
        onClick = { backButtonClick() },
        content = {
            Image(
                modifier = Modifier.size(24.dp),
                colorFilter = ColorFilter.tint(Color.White),
                painter = painterResource(id = R.drawable.ic_arrow_back),
                contentDescription = stringResource(id = R.string.core_back)
            )
        },
    )
}
