/*
 * Compose UI for a radio channel list. RadioRow draws one channel: tapping the row starts playback
 * of the channel's stream through the view model's music service connection, while the trailing
 * icon button only calls the caller's callback. RadioImageIcon draws a square cover image with a
 * small round secondary logo pinned to its bottom-right corner. RadioScreen collects the view
 * models' flows and LiveData, hosts RadioScreenContent inside a Scaffold, and hands it a
 * remembered click state that RadioScreen reads to decide when to show ScheduleDialog and which
 * channel's schedule to show. Scroll-to-top requests arrive as a LiveData flag that this screen
 * clears after scrolling.
 */
package com.veldalio.radio.app.ui.radio

import android.graphics.Color.parseColor
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import com.veldalio.radio.app.main.radio.RadioViewModel
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.bars.AppBar
import com.veldalio.radio.app.ui.schedule.ScheduleDialog
import com.veldalio.radio.app.ui.viewmodels.RadioDataViewModel
import com.veldalio.radio.core.sealed.data_stream_type.DataStreamOutputRadioDetailed
import kotlin.text.substringBefore

/**
 * Row tap and icon tap do different things: the row builds a MediaItem whose id is "radio-" plus
 * the channel id (channel 7 gives "radio-7") and whose URI is the normal stream, while the
 * IconButton only forwards to onClick. If model or its musicServiceConnection is null, the safe
 * calls make a row tap do nothing.
 */
@Composable
fun RadioRow(
    item: DataStreamOutputRadioDetailed?,
    model: RadioViewModel? = null,
    onClick: () -> Unit
) {

    // A null item draws nothing at all, which the RadioScreenPreview at the end relies on.
    if(item == null) return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(color = Color.White)
            .padding(top = 5.dp, bottom = 5.dp)
            .clickable(
                onClick = {
                    model?.musicServiceConnection?.play(
                        MediaItem.Builder()
                            .setMediaId("radio-${item.channelId}")
                            .setUri(item.normalStream)
                            .setMediaMetadata(
                                MediaMetadata.Builder()
                                    .setIsPlayable(true)
                                    .build()
                            )
                            .build()
                    )
                }
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioImageIcon(item.imageUrl, item.secondaryLogo)

        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .padding(start = 10.dp)
        ) {
            // playElement is anchored to the parent's end, and the three texts are bounded by its
            // start so that they never run under the button.
            val (radioName, title, playElement, radioElement) = createRefs()

            Text(
                modifier = Modifier.constrainAs(radioName) {
                    top.linkTo(parent.top)
                    // Linking between parent start and the button start with bias 0 keeps the name
                    // left-aligned inside that span instead of centred.
                    linkTo(parent.start, playElement.start, bias = 0f)
                },
                text = item.name,
                color = Color(parseColor("#999999")),
                fontSize = 11.sp
            )
            Text(
                modifier = Modifier.constrainAs(title) {
                    top.linkTo(radioName.bottom)
                    linkTo(parent.start, playElement.start, bias = 0f)
                },
                text = item.title,
                fontSize = 17.sp,
                color = Color.Black,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            // The subtitle spans from the title's start to the button's start, so its ellipsis
            // cuts in before the button.
            Text(
                modifier = Modifier.constrainAs(radioElement) {
                    top.linkTo(title.bottom)
                    start.linkTo(title.start)
                    end.linkTo(playElement.start)
                },
                text = item.subtitle,
                color = Color.Black,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Linking both top and bottom to the parent centres the button vertically in the row.
            IconButton(
                modifier = Modifier.constrainAs(playElement) {
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    end.linkTo(parent.end)
                },
                onClick = { onClick() }
            ) {
                Icon(
                    imageVector = Icons.Default.MoreVert,
                    contentDescription = "expand  button", tint = Color.Black
                )
            }
        }
    }
}

/**
 * The 98dp height together with the image's aspectRatio(1f) makes the cover a 98dp square, and the
 * logo Card is laid over it.
 */
@Composable
fun RadioImageIcon(imageUrl: String, icon: String) {

    ConstraintLayout(
        modifier = Modifier
            .height(98.dp)
    ) {
        val (radioImageIcon, image) = createRefs()
        val context = LocalContext.current
        SubcomposeAsyncImage(
            model = ImageRequest.Builder(context)
                .data("${imageUrl.substringBefore("?")}?h=320&ar=1x1")
                .crossfade(true).build(),
            contentDescription = null, modifier = Modifier
                .constrainAs(image) {
                    linkTo(top = parent.top, bottom = parent.bottom)
                }
                .padding(start = 5.dp)
                .aspectRatio(1f),
            loading = {
            },
            contentScale = ContentScale.Fit
        )
        // RoundedCornerShape(50) means 50 percent corners, so the 25dp logo card is drawn as a
        // circle.
        Card(
            modifier = Modifier
                .constrainAs(radioImageIcon) {
                    bottom.linkTo(image.bottom, 0.dp)
                    // Start and end are tied to the image with bias 1, so the card sits against
                    // the image's right edge; the bottom padding lifts it 5dp above the image's
                    // bottom.
                    linkTo(start = image.start, end = image.end, bias = 1f)
                }
                .padding(bottom = 5.dp),
            shape = RoundedCornerShape(50),
            elevation = 2.dp,
            contentColor = Color.White
        ) {
            SubcomposeAsyncImage(
                model = coil.request.ImageRequest.Builder(LocalContext.current)
                    .data(data = icon)
                    .crossfade(true)
                    .build(),
                contentDescription = "",
                modifier = Modifier
                    .width(25.dp)
                    .height(25.dp),
                loading = {
                },
                contentScale = ContentScale.Fit,
            )
        }
    }
}

/**
 * State from both view models is collected here and passed down. The dialog is composed after the
 * Scaffold inside the Box, so it draws above the list.
 */
@Composable
fun RadioScreen(
    themeColor: Color,
    radioViewModel: RadioViewModel,
    mainAppViewModel: MainAppViewModel,
    radioDataViewModel: RadioDataViewModel
) {
    val listState = rememberLazyListState()

    val scrollToTopLiveData = mainAppViewModel.scrollToTop
    val scrollToTop = scrollToTopLiveData.observeAsState()
    // Channel id -1 with click false is the "nothing selected" starting value; the dialog needs
    // both a real id and click true.
    val scheduleClicked = remember {
        mutableStateOf(RadioButtonClickedModel(-1, false))
    }
    val scheduleOfChannelFlow = mainAppViewModel.scheduleOfChannel.collectAsState()

    val channelsList = mainAppViewModel.channels.collectAsState().value
    val channelsList2 = radioDataViewModel.channelDataFlow.collectAsState().value

    val headerImageUrl = mainAppViewModel.headerImage.collectAsState().value

    // The effect restarts whenever the observed value changes. Setting the flag back to false
    // restarts it once with nothing to do, and this reset lets the next true request trigger
    // another scroll.
    LaunchedEffect(key1 = scrollToTop.value) {
        if (scrollToTop.value == true) {
            listState.animateScrollToItem(0, 0)
            mainAppViewModel.setScrollTop(false)
        }
    }

    Box {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                AppBar(
                    title = "Radio",
                    backgroundImagePath = headerImageUrl,
                    backgroundColor = themeColor
                )
            },
        ) {
            Column(
                modifier = Modifier
            ) {
                RadioScreenContent(
                    listState,
                    channels = channelsList,
                    list = channelsList2,
                    radioViewModel = radioViewModel,
                    rememberIconClick = scheduleClicked
                )
            }
        }

        val hashMapScheduleForChannels = scheduleOfChannelFlow.value
        if(scheduleClicked.value.click && scheduleClicked.value.channelId != -1 ){
            // A channel with no entry in the schedule map yields null, and that null is passed to
            // ScheduleDialog as is.
            val scheduleListOfSpecificChannel = hashMapScheduleForChannels[scheduleClicked.value.channelId]
            // Dismissing keeps the last channel id but clears click, which hides the dialog until
            // the next click sets click true again.
            ScheduleDialog(scheduleListOfSpecificChannel){scheduleClicked.value = RadioButtonClickedModel(scheduleClicked.value.channelId, false)}
        }
    }

}

@Preview
@Composable
fun RadioImageIconPreview() {
    // Empty strings make both image requests have no usable source, so the preview shows only the
    // layout.
    RadioImageIcon(imageUrl = "", icon ="")
}

@Preview
@Composable
fun RadioScreenPreview() {
    // Because item is null, RadioRow returns at once and this preview shows nothing.
    RadioRow(item = null, onClick = {})
}
