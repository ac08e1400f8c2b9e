/*
 * Shows a radio schedule as a full-screen white popup: a header row with a back button and title,
 * above a scrolling list of schedule entries. ScheduleDialog passes its dismiss callback only to
 * the header's back button and hands each entry to ScheduleRow. Each row has a coloured bar, a
 * title and a start/end time line. The two previews render a single row and an empty dialog.
 */
package com.veldalio.radio.app.ui.schedule

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

import com.veldalio.radio.app.ui.bars.BUTTON_BAR_HEIGHT
import com.veldalio.radio.core.models.classes.FirebaseScheduleData

import timber.log.Timber

@Composable
fun ScheduleDialog(listOfScheduleData: List<FirebaseScheduleData>?, dismiss: () -> Unit) {

    Box(
        modifier = Modifier
            .background(Color.White)
    ) {
        // Popup draws in its own window above the rest of the screen, shifted one pixel
        // horizontally; the inner Box fills that window with white so nothing underneath shows
        // through.
        Popup(offset = IntOffset(1, 0)) {

            Timber.i("ScheduleDialog", listOfScheduleData.toString())

            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color.White)
            ) {
                Column {
                    ScheduleTop { dismiss() }
                    LazyColumn {

                        // A null list falls back to an empty one, so the popup then shows only the
                        // header.
                        items(listOfScheduleData ?: emptyList<FirebaseScheduleData>()) {
                            ScheduleRow(it)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun ScheduleTop(dismiss: () -> Unit) {
    // The bar's height is the shared button-bar height. The back button and title are both linked
    // between the parent top and the divider's top, so they sit centred in the space above the
    // divider.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .height(BUTTON_BAR_HEIGHT)
    ){
        val (backButton, title, divider) = createRefs()

        // Pressing the back button is the only place in this code that calls dismiss.
        IconButton(onClick = {dismiss.invoke()}
            , modifier = Modifier.constrainAs(backButton) {
                top.linkTo(parent.top)
                bottom.linkTo(divider.top)
                start.linkTo(parent.start)
        }){

        }

        Text(
            text = "Sendeskjema",
            modifier = Modifier
                .constrainAs(title) {
                    top.linkTo(parent.top)
                    bottom.linkTo(divider.top)
                    // The title starts where the back button ends, so it moves if the button's
                    // width changes.
                    start.linkTo(backButton.end)
                }
            ,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold
        )

        Divider(
            modifier = Modifier
                .constrainAs(divider) {
                    // The divider is constrained only at the bottom, so it lies along the lower
                    // edge of the bar.
                    bottom.linkTo(parent.bottom)
                }
        )


    }


}

@Composable
fun ScheduleRow(firebaseScheduleData: FirebaseScheduleData) {
    // Each row is 98 dp tall including 5 dp of padding on every side, which leaves 88 dp for the
    // content.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(98.dp)
            .padding(5.dp)
    ){
        ConstraintLayout(
            modifier = Modifier.fillMaxSize()
        ) {
            val (verticalBar, title, subtitle, startTime) = createRefs()

            Box(
                modifier = Modifier
                    .constrainAs(verticalBar) {
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                        bottom.linkTo(parent.bottom)
                        // fillToConstraints stretches the 10 dp bar from the row's top to its
                        // bottom, and its colour comes from the entry's station.
                        height = Dimension.fillToConstraints
                    }
                    .width(10.dp)
                    .background(color = firebaseScheduleData.getStationColor())
            )

            Text(
                text = firebaseScheduleData.title ?: "Mangler tittel",
                modifier = Modifier
                    .constrainAs(title) {
                        top.linkTo(parent.top)
                        start.linkTo(verticalBar.end, margin = 10.dp)
                    }
                ,
                fontWeight = FontWeight.Bold,
                fontSize = 17.sp
            )

            Text(
                text = firebaseScheduleData.getHumanStartAndEndTime().orEmpty(),
                modifier = Modifier
                    .constrainAs(subtitle) {
                        top.linkTo(title.bottom)
                        start.linkTo(title.start)
                    }
                ,
                fontWeight = FontWeight.Light,
                fontSize = 15.sp
            )

        }
    }
}

@Preview
@Composable
private fun ScheduleRowPreview() {

    // Only startDate is set, so the preview also shows the fallback title.
    val data = FirebaseScheduleData();
    data.startDate = "2021-10-11T06:00:00+02:00";

    ScheduleRow(data);
}


@Preview
@Composable
private fun ScheduleDialogPreview() {
    // An empty list with a no-op dismiss previews the header by itself.
    ScheduleDialog(listOf<FirebaseScheduleData>(), {})
}
