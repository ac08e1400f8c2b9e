/*
 * Lets home-screen widget actions drive playback through a Media3 MediaController bound to the
 * session of NewPlayerService. A connection is started as soon as the object is built. Each action
 * launches a coroutine, waits for the controller, then runs against it; if connecting fails, the
 * error is logged and the action is dropped. Before handing out the controller, getController
 * rebuilds it when the last attempt failed or the connected controller has since disconnected.
 * Skips and seeks go to the session as named custom commands.
 */
package com.veldalio.radio.player.widgets

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.session.MediaController
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionToken
import com.veldalio.radio.player.NewPlayerService
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.guava.asDeferred
import timber.log.Timber

class WidgetPlayerControllerImpl constructor(
    private val context: Context
) : WidgetPlayerController {

    /**
     * Connection begins at construction; getController may later swap in a new attempt, so read it
     * only through that method.
     */
    private var _controller: Deferred<MediaController> = newControllerAsync()
    /**
     * Action blocks, and so every controller call, run on the main thread, starting at once if
     * already there.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate)

    private fun newControllerAsync() = MediaController
        .Builder(
            context,
            SessionToken(
                context,
                ComponentName(context, NewPlayerService::class.java)
            )
        ).buildAsync().asDeferred()

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun getController(): Deferred<MediaController> {
        // if a controller is no longer connected, try to reconnect on the next attempt
        if (_controller.isCompleted && _controller.getCompletionExceptionOrNull() != null) {
            _controller = newControllerAsync()
        } else if (_controller.isCompleted && _controller.getCompleted()
                .isConnected.not()
        ) {
            // The dead controller is released before its replacement is built, so the old session
            // binding is let go.
            val oldController = _controller.getCompleted()
            oldController.release()

            _controller = newControllerAsync()
        }

        return _controller
    }

    private inline fun executeAfterPrepare(crossinline block: suspend (MediaController) -> Unit) {
        scope.launch {
            // Null means connecting failed and was logged, so the block is skipped.
            val controller = awaitController() ?: return@launch

            block(controller)
        }
    }

    override suspend fun awaitController(): MediaController? {
        return try {
            getController().await()
        } catch (exception: Exception) {
            // Cancellation is rethrown so a cancelled coroutine stops rather than being logged as
            // a connection error.
            if (exception is CancellationException) {
                throw exception
            } else {
                Timber.e(exception, "Error while connecting to media controller")
            }
            null
        }
    }

    override fun play(mediaId: String?) {
        executeAfterPrepare { player ->
            Timber.i("play from widget $mediaId")
            // The item is replaced only for a new non-null id: with "a" loaded, play("b") loads
            // "b", while play("a") or play(null) resumes "a".
            if (player.currentMediaItem?.mediaId != mediaId && mediaId != null) {
                player.setMediaItem(
                    MediaItem.Builder()
                        .setMediaId(mediaId)
                        .setUri("")
                        .setMediaMetadata(MediaMetadata.Builder().build())
                        .build()
                )
            }

            player.play()
        }
    }

    override fun pause() {
        executeAfterPrepare { player -> player.pause() }
    }

    override fun skipToNext() {
        // Skips use custom session commands with empty arguments rather than the player's own skip
        // methods.
        executeAfterPrepare { player ->
            player.sendCustomCommand(SessionCommand("SKIP_TO_NEXT", Bundle()), bundleOf())
        }
    }

    override fun skipToPrevious() {
        executeAfterPrepare { player ->
            player.sendCustomCommand(SessionCommand("SKIP_TO_PREVIOUS", Bundle()), bundleOf())
        }
    }

    override fun fastForward() {
        executeAfterPrepare { player ->
            player.sendCustomCommand(
                SessionCommand("FAST_FWD_15", Bundle()),
                bundleOf()
            )
        }
    }

    override fun rewind() {
        executeAfterPrepare { player ->
            player.sendCustomCommand(
                SessionCommand("REWIND_15", Bundle()),
                bundleOf()
            )
        }
    }
}
