/*
 * Draws the interest-selection step: a full-screen cropped image lies behind a transparent
 * Scaffold, with a themed title bar above and a single action button below. The category list
 * comes from InterestView, which gets the categories, both view models and the Scaffold's content
 * padding. Pressing the button submits through viewModel and then passes nextPath to onNavigate.
 */
package com.veldalio.radio.app.ui.flow

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.veldalio.radio.app.startup_flow.login.flow.ConfirmUserStepsViewModel
import com.veldalio.radio.app.startup_flow.main_application.MainAppViewModel
import com.veldalio.radio.app.ui.bars.AppBar
import com.veldalio.radio.app.ui.bars.ButtonBar
import com.veldalio.radio.app.ui.interest.InterestView
import com.veldalio.radio.core.network.model.AdCategoryInterestResponse
import com.veldalio.radio.core.network.utils.StringProvider
import com.veldalio.radio.core.network.utils.StringProviderKey

@Composable
fun InterestScreen(
    themeColor: Color,
    imageUrl: String?,
    backgroundImageUrl: String?,
    nextPath: String?,
    viewModel: ConfirmUserStepsViewModel,
    mainAppViewModel: MainAppViewModel,
    adCategories: List<AdCategoryInterestResponse>,
    onNavigate: (String?) -> Unit,
) {
    // The white fill lies beneath the image, so it shows wherever the image does not cover.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        // imageUrl feeds this full-screen image, while backgroundImageUrl goes only to the AppBar.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(imageUrl)
                .build(),
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            contentDescription = null
        )
        // The transparent container lets the image show through. The button reads "FERDIG" only
        // when nextPath equals the Loading route, and "FORTSETT" otherwise. Its click calls
        // interestSubmit before onNavigate, so the submit starts before the screen changes.
        Scaffold(
            topBar = {
                AppBar(
                    title = StringProvider.get(StringProviderKey.ANNOUNCEMENT_PREFERENCE_TITLE),
                    backgroundImagePath = backgroundImageUrl,
                    backgroundColor = themeColor
                )
            },
            bottomBar = {
                ButtonBar(
                    buttonText = if (nextPath == NestedScreenItem.Root.RootSplashLogin.Flow.Loading.route)"FERDIG" else "FORTSETT",
                    buttonColor = themeColor,
                    nextClickAction = {
                        viewModel.interestSubmit()
                        onNavigate(nextPath)
                    }
                )
            },
            containerColor = Color.Transparent
        ) {
            // it is the Scaffold's padding, which keeps the list clear of the top and bottom bars.
            InterestView(
                themeColor,
                adCategories,
                viewModel,
                it,
                mainAppViewModel = mainAppViewModel
            )
        }
    }
}
