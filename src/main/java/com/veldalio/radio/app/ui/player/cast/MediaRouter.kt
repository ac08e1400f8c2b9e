/*
 * Draws a cast icon button driven by MediaRouterViewModel. When cast is available, a tap builds
 * either a route chooser or a route controller dialog from the view model's factory and adds it
 * through the given FragmentManager. Which dialog opens depends on the current cast state, and the
 * icon switches to the connected variant only in CONNECTED. When cast is unavailable, a gray icon
 * shows a toast instead.
 */
package com.veldalio.radio.app.ui.player.cast

import android.widget.Toast
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cast
import androidx.compose.material.icons.filled.CastConnected
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import timber.log.Timber

@Composable
fun MediaRouterButton(modifier: Modifier, manager: FragmentManager?, mediaRouterViewModel: MediaRouterViewModel, tintColor: Color = Color.White) {
    // Posts from the view model trigger recomposition here, so the icon follows state changes
    // without manual refresh.
    val castingState = mediaRouterViewModel.castStateLiveData.observeAsState().value
    val context = LocalContext.current

    // Plain property read, not observed; it is fixed once the view model's init finishes.
    if (mediaRouterViewModel.isCastAvailable) {
        IconButton(
            modifier = modifier, onClick = {
                val showChooser = mediaRouterViewModel.shouldShowCastChooserFragment()
                val tag = if (showChooser) {
                    "MediaRouteChooserDialogFragment"
                } else {
                    "MediaRouteControllerDialogFragment"
                }

                val mediaFragment: DialogFragment = when (showChooser) {
                    // The selector limits the chooser to live-audio or remote-playback routes.
                    true -> {
                        mediaRouterViewModel.mDialogFactory.onCreateChooserDialogFragment().apply {
                            routeSelector = mediaRouterViewModel.mSelector
                        }
                    }
                    false -> {
                        mediaRouterViewModel.mDialogFactory.onCreateControllerDialogFragment()
                    }
                }
                val mTransactiprin = manager?.beginTransaction()
                mTransactiprin?.also {
                    it.add(mediaFragment, tag)
                    // Allows the commit even after the host saved its state, at the cost that the
                    // dialog may not be restored.
                    it.commitAllowingStateLoss()
                }
            }) {
            // Logs on every recomposition of the button content, not just on state changes.
            Timber.i("Cast state: ${castingState?.name}")
            Icon(
                imageVector = if (castingState == CastingState.CONNECTED) Icons.Default.CastConnected else Icons.Default.Cast,
                contentDescription = "cast knapp",
                tint = tintColor,
            )
        }
    } else {
        // Fallback button with a fixed gray tint that shows a toast rather than opening any
        // dialog.
        IconButton(
            onClick = {
                Toast.makeText(context, "Denne enheten støtter ikke casting", Toast.LENGTH_SHORT).show()
            }) {
            Icon(
                imageVector = Icons.Default.Cast,
                contentDescription = "cast knapp",
                tint = Color.Gray
            )
        }
    }
}
