/*
 * Lays out the main app shell in Compose. A MotionLayout transition follows the drag of a Material
 * bottom-sheet player, and an optional bottom navigation bar sits beside it. Two standalone panels
 * show a news item or a web notification. BottomSheet loads a motion scene from a raw resource and
 * turns the bottom sheet's progress into a 0 to 1 value that drives the "default" transition. It
 * hands the sheet and body slots to bottomSheetContent and bottomSheetBody. The theme color comes
 * from the settings LiveData, and currentFraction offers a similar progress mapping as an
 * extension on the scaffold state.
 */
package com.veldalio.radio.app.ui.main

import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Text
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.MotionLayout
import androidx.constraintlayout.compose.MotionScene
import androidx.fragment.app.FragmentManager
import com.veldalio.radio.app.R
import com.veldalio.radio.app.main.player.PlayerDataViewModel
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.dialog.WebViewNotificationPopupViewModel
import com.veldalio.radio.app.ui.dialog.WebViewNotificationWithTitle
import com.veldalio.radio.app.ui.flow.navigation.MultiNavigationAppState
import com.veldalio.radio.app.ui.player.cast.MediaRouterViewModel
import com.veldalio.radio.core.models.classes.playable_metadata.PlayableMetadata
import com.veldalio.radio.core.network.utils.StringProvider
import com.veldalio.radio.core.network.utils.StringProviderKey
import kotlin.math.roundToInt
import org.koin.compose.viewmodel.koinViewModel
import timber.log.Timber

/**
 * ARGB color literal with full alpha, used only as the bottom navigation background.
 */
private const val PLAYER_BACKGROUND_COLOR = 0xFFF8F8F8

/**
 * Shows a title above a body text, and a null value for either is drawn as empty text.
 */
@Composable
fun NewsViewComponent(
    title: String?,
    body: String?,
) {
    // The column is capped at half the available height and scrolls vertically, so a long body
    // does not push past that limit.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(0.5f)
            .padding(20.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = title ?: "",
            modifier = Modifier.fillMaxWidth(),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Start
        )
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = body ?: "",
            modifier = Modifier.fillMaxWidth(),
            fontSize = 16.sp,
            textAlign = TextAlign.Start
        )
    }
}

/**
 * Shows a web notification with a title bar, after checking that the Chrome package is installed.
 * If it is missing, a toast is shown and nothing is composed.
 */
@Composable
fun WebViewComponent(
    themeColor: Color,
    title: String?,
    url: String?,
    onBack: () -> Unit,
) {
    val popupViewModel: WebViewNotificationPopupViewModel =
        koinViewModel()
    // These remember blocks have no keys, so they hold the title and url from the first
    // composition; later changed arguments are not picked up.
    val titleState = remember { mutableStateOf(title) }
    val urlState = remember { mutableStateOf(url) }
    // observeAsState yields null until each LiveData emits, so the popup can first compose with a
    // null profile, token or user id.
    val profile by popupViewModel.profile.observeAsState()
    val idToken by popupViewModel.getIdToken.observeAsState()
    val userId by popupViewModel.userId.observeAsState()
    val headerImage by popupViewModel.headerImage.collectAsState()
    val newContext = LocalContext.current

    // The web view needs Chrome; without it only an error toast is shown
    try {
        // getPackageInfo throws when the package is not installed, and the catch handles any
        // exception the same way.
        newContext.packageManager.getPackageInfo("com.android.chrome", 0)
    } catch (e: Exception) {
        Toast.makeText(
            newContext,
            StringProvider.get(key = StringProviderKey.CHROME_WEBVIEW_ERROR),
            Toast.LENGTH_SHORT
        ).show()
        // Returning here skips composing WebViewNotificationWithTitle entirely for this
        // composition.
        return
    }

    WebViewNotificationWithTitle(
        title = titleState.value ?: "",
        profile = profile,
        getIdToken = idToken,
        url = urlState.value ?: "",
        barColor = themeColor,
        subtitle = headerImage,
        userId = userId,
        dismissCallback = { onBack() },
    )
}

/**
 * Maps the sheet state to a fraction: 0 when settled collapsed, 1 when settled expanded, progress
 * when moving toward expanded, and 1 minus progress otherwise. Example: expanded and dragging
 * toward collapsed with progress 0.3 gives 0.7.
 */
@OptIn(ExperimentalMaterialApi::class)
val BottomSheetScaffoldState.currentFraction: Float
    get() {
        val fraction = this.bottomSheetState.progress
        val targetValue = this.bottomSheetState.targetValue
        val currentValue = this.bottomSheetState.currentValue
        return when {
            currentValue == BottomSheetValue.Collapsed && targetValue == BottomSheetValue.Collapsed -> 0.0f
            currentValue == BottomSheetValue.Expanded && targetValue == BottomSheetValue.Expanded -> 1.0f

            targetValue == BottomSheetValue.Expanded && currentValue == BottomSheetValue.Collapsed -> fraction

            targetValue == BottomSheetValue.Collapsed && currentValue == BottomSheetValue.Expanded -> 1.0f - fraction
            else -> 1.0f - fraction
        }
    }

/**
 * Builds the scaffold with the player sheet inside a MotionLayout, so the navigation bar and
 * player animate together as the sheet moves.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalMaterial3Api::class)
@Composable
fun BottomSheet(
    appState: MultiNavigationAppState,
    hideBottomBar: Boolean = false,
    viewModel: MainAppViewModel,
    viewModelData: PlayerDataViewModel,
    mediaRouterViewModel: MediaRouterViewModel,
    fragmentManager: FragmentManager,
    content: @Composable (PaddingValues) -> Unit
) {
    val context = LocalContext.current
    // The motion scene JSON is read once per composition lifetime; use closes the raw stream after
    // reading.
    val motionScene = remember {
        context.resources
            .openRawResource(R.raw.app_motion_layout)
            .use { it.readBytes() }
            .decodeToString()
    }

    val bottomSheetValue = remember {
        mutableStateOf(BottomSheetValue.Collapsed)
    }
    // confirmStateChange copies every requested target value into bottomSheetValue and always
    // returns true, so no state change is vetoed.
    val bottomSheetState = rememberBottomSheetState(
        initialValue = BottomSheetValue.Collapsed,
        confirmStateChange = {
            bottomSheetValue.value = it
            true
        }
    )
    val scaffoldState = rememberBottomSheetScaffoldState(
        bottomSheetState = bottomSheetState
    )
    val scope = rememberCoroutineScope()

    val settings by viewModel.appRepository.settings.observeAsState()
    val color = settings?.themeColor
    // parseColor throws on a malformed string, which is caught here. A missing or invalid theme
    // color leaves finalColor null, and the navigation bar then falls back to black.
    val finalColor = try {
        color?.let {
            Color(android.graphics.Color.parseColor(it))
        }
    } catch (_: Exception) {
        null
    }

    val currentPlayer = viewModelData.currentPlayer.collectAsState().value
    // Drives the MotionLayout progress, kept between 0 and 1 by the mapping below.
    var progressAnimation by remember { mutableFloatStateOf(0.0f) }
    val modalBottomSheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = false,
    )
    val showSleeperBottomSheet = remember { mutableStateOf(false) }

    // Reruns every time the sheet progress changes.
    LaunchedEffect(key1 = bottomSheetState.progress) {
        val progress = bottomSheetState.progress
        progressAnimation = when {
            // When progress reaches 1, the previous animation value is rounded, so a last value of
            // 0.96 snaps to 1.0 and 0.03 snaps to 0.0.
            progress == 1f -> {
                progressAnimation.roundToInt().toFloat()
            }

            // While the sheet still reports expanded, progress toward collapsing is inverted; for
            // example, 0.25 becomes 0.75.
            bottomSheetState.isExpanded -> {
                1f - progress
            }

            else -> {
                progress
            }
        }
        Timber.i("$progressAnimation, $progress")
    }

    // Children are matched to the scene's constraints through their layoutId values, "player" and
    // "navigation", within the transition named "default".
    MotionLayout(
        modifier = Modifier.fillMaxSize(),
        motionScene = MotionScene(content = motionScene),
        transitionName = "default",
        progress = progressAnimation,
    ) {
        BottomSheetScaffold(
            modifier = Modifier.layoutId("player"),
            scaffoldState = scaffoldState,
            sheetContent = {
                bottomSheetContent(
                    scaffoldState = scaffoldState,
                    scope = scope,
                    bottomSheetState = bottomSheetState,
                    playerDataViewModel = viewModelData,
                    mediaRouterViewModel = mediaRouterViewModel,
                    supportFragmentManager = fragmentManager,
                    currentPlayer = currentPlayer,
                    appState = appState,
                    appViewModel = viewModel,
                    finalColor = finalColor,
                    modalBottomSheetState = modalBottomSheetState,
                    showSleeperBottomSheet = showSleeperBottomSheet
                )
            },
            sheetPeekHeight =
            if (!hideBottomBar) {
                // The peek height adds the navigation bar inset to 131dp so the collapsed player
                // stays above the system bar. With hideBottomBar set, the peek height is 0 and a
                // collapsed sheet is not visible.
                131.dp.plus(
                    WindowInsets.navigationBars.asPaddingValues()
                        .calculateBottomPadding()
                )
            } else {
                0.dp
            },
            content = {
                bottomSheetBody(
                    paddingValues = it,
                    content = content
                )
            }
        )

        // The navigation bar is left out of the MotionLayout when hideBottomBar is true, so the
        // "navigation" id has no child.
        if (!hideBottomBar) {
            BottomNavigation(
                modifier = Modifier.layoutId("navigation"),
                navController = appState.getNavController,
                backgroundColor = Color(PLAYER_BACKGROUND_COLOR),
                contentColor = finalColor ?: Color.Black,
                viewModel = viewModel
            )
        }
    }
}

/**
 * The screen under the player sheet. The padding keeps its content clear of the collapsed sheet.
 */
@Composable
private fun bottomSheetBody(
    paddingValues: PaddingValues,
    content: @Composable (PaddingValues) -> Unit
) {
    // The scaffold padding is passed to content rather than applied here, so each screen decides
    // how to use it.
    Box(modifier = Modifier.fillMaxSize()) {
        content(paddingValues)
    }
}
