/*
 * Tracks whether the cast framework exists and what its current state is, for the cast button.
 * Init asks for the shared CastContext, and success marks cast available. It then seeds the
 * LiveData with the current state and registers this object as a listener. Each callback maps the
 * framework's integer state to CastingState and posts it. onCleared unregisters the listener, and
 * the factory and selector are exposed for building the route dialogs.
 */
package com.veldalio.radio.app.ui.player.cast

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.mediarouter.app.MediaRouteDialogFactory
import androidx.mediarouter.media.MediaControlIntent
import androidx.mediarouter.media.MediaRouteSelector
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import timber.log.Timber

class MediaRouterViewModel(application: Application) : AndroidViewModel(application), CastStateListener {
    /**
     * Starts as UNKNOWN, so the chooser dialog is offered until a real state arrives.
     */
    val castStateLiveData = MutableLiveData<CastingState>(CastingState.UNKNOWN)
    val mDialogFactory = MediaRouteDialogFactory.getDefault()
    val mSelector = MediaRouteSelector.Builder()
        .addControlCategory(MediaControlIntent.CATEGORY_LIVE_AUDIO)
        .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
        .build()
    var isCastAvailable = false
    private var castContext: CastContext? = null
    /**
     * For example, CONNECTING or CONNECTED returns false and opens the controller dialog; the
     * other three states open the chooser.
     */
    fun shouldShowCastChooserFragment() = castStateLiveData.value.let {
        it == CastingState.NOT_CONNECTED || it == CastingState.NO_DEVICE_AVAILABLE || it == CastingState.UNKNOWN
    }


    init {
        try {
            // If this throws, the catch leaves cast unavailable and no listener is registered.
            castContext = CastContext.getSharedInstance()
            isCastAvailable = true
            castContext?.apply {
                // Reports the current state at once instead of waiting for the first change
                // callback.
                onCastStateChanged(castState)
            }
            castContext?.addCastStateListener(this)
        } catch (e: Exception) {
            // Cast framework unavailable; failures are ignored
            isCastAvailable = false
        }
    }

    override fun onCleared() {
        // Unregisters so the shared context no longer calls back into a cleared view model.
        castContext?.removeCastStateListener(this)
        super.onCleared()
    }


    override fun onCastStateChanged(state2: Int) {
        val castState = when (state2) {
            CastState.NO_DEVICES_AVAILABLE -> CastingState.NO_DEVICE_AVAILABLE
            CastState.NOT_CONNECTED -> CastingState.NOT_CONNECTED
            CastState.CONNECTING -> CastingState.CONNECTING
            CastState.CONNECTED -> CastingState.CONNECTED
            else -> CastingState.UNKNOWN
        }
        Timber.i("Cast state20: $castState")
        // postValue delivers on the main thread; several posts before it runs keep only the
        // latest.
        castStateLiveData.postValue(castState)
    }
}
