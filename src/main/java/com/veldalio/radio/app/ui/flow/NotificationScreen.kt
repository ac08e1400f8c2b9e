/*
 * Shows one notification step of a flow: on entry it asks the view model to sync subscriptions,
 * observes that result and passes it to NotificationView, all layered over a full-screen cropped
 * image. The bottom button submits through the view model, requests POST_NOTIFICATIONS on API 33+
 * when not yet granted, then navigates to nextPath. The button reads "FERDIG" only when nextPath
 * is the loading route, otherwise "FORTSETT".
 */
package com.veldalio.radio.app.ui.flow

import android.Manifest
import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.rememberPermissionState
import com.veldalio.radio.app.startup_flow.login.flow.ConfirmUserStepsViewModel
import com.veldalio.radio.app.ui.bars.AppBar
import com.veldalio.radio.app.ui.bars.ButtonBar
import com.veldalio.radio.app.ui.notification.NotificationView
import com.veldalio.radio.core.models.classes.RadioChannelItem

@Composable
fun NotificationScreen(
    channels: List<RadioChannelItem>,
    themeColor: Color,
    headerImageUrl: String?,
    imageUrl: String?,
    viewModel: ConfirmUserStepsViewModel,
    nextPath: String?,
    prefs: DataStore<Preferences>,
    onNavigate: (route: String?) -> Unit
) {

    // Keyed on Unit, so the sync starts once when the screen enters composition and is not
    // repeated on recomposition.
    LaunchedEffect(key1 = Unit, block = {
        viewModel.syncFirebaseSubscriptions()
    })

    // Holds null until the LiveData first emits; the later check sync == true treats null and
    // false the same.
    val sync = viewModel.syncFirebaseSubs.observeAsState().value

    // Stays null below API 33, which is how the click handler knows to skip the permission
    // request.
    val notificationPermissionState =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) rememberPermissionState(
            permission = Manifest.permission.POST_NOTIFICATIONS
        )
        else null

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White), contentAlignment = Alignment.TopStart
    ) {
        // Drawn first in the Box, so the Scaffold added after it, with its transparent container,
        // paints on top and leaves the image visible behind it.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current).data(imageUrl).build(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        Scaffold(
            topBar = {
                AppBar(title = "Varsler", backgroundImagePath = headerImageUrl, backgroundColor = themeColor)

            }, bottomBar = {
                val next =
                    if (nextPath == NestedScreenItem.Root.RootSplashLogin.Flow.Loading.route) "FERDIG"
                    else "FORTSETT"
                ButtonBar(next, themeColor, nextClickAction = {
                    viewModel.notificationSubmit()

                    // CHECK FOR PERMISSIONS:
                    // 33 is Tiramisu - POST_NOTIFICATIONS permission didn't exist prior to API 33
                    // If running an API level lower than 33, this permission is irrelevant
                    if (notificationPermissionState != null) {
                        // The request only starts the system dialog and does not wait for the
                        // user's answer, so onNavigate below runs straight after it.
                        if (notificationPermissionState.status != PermissionStatus.Granted)
                            notificationPermissionState.launchPermissionRequest()
                    }

                    onNavigate(nextPath)
                })
            }, containerColor = Color.Transparent
        ) { padding ->
            NotificationView(themeColor, channels, prefs, padding, sync == true, confirmViewModel = viewModel)
        }
    }
}
