/*
 * Models a screen as loading, showing content or showing an error message.
 */
package com.veldalio.radio.app.ui.state

sealed class UiState {
    data object Loading : UiState()
    /**
     * T belongs to Content and not to UiState, so code that matches Content must cast data itself.
     */
    data class Content<T>(val data: T) : UiState()
    data class Error(val message: String) : UiState()
}
