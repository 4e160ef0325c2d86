/*
 * Keeps the feedback form's state and sends it to the API. The setters change the message and
 * category. submit checks the message, then posts it with the category and the caller's device
 * info. The UI watches uiState to show sending, success or an error, and reset returns everything
 * to its defaults.
 */
package com.mirelix.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirelix.data.api.MireLixApi
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class FeedbackViewModel @Inject constructor(
    private val api: MireLixApi
) : ViewModel() {

    data class UiState(
        val message: String = "",
        val category: String = "general",
        val isSending: Boolean = false,
        val sent: Boolean = false,
        val error: String? = null
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    fun setMessage(text: String) {
        _uiState.value = _uiState.value.copy(message = text, error = null)
    }

    fun setCategory(cat: String) {
        _uiState.value = _uiState.value.copy(category = cat)
    }

    fun submit(deviceInfo: String) {
        val state = _uiState.value
        // A message that is empty or only whitespace stops here with an error, and no request is
        // made.
        if (state.message.isBlank()) {
            _uiState.value = state.copy(error = "Please enter a message")
            return
        }

        // The request uses the captured state, so it sends the text as it was when submit was
        // called, even if edited during sending.
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSending = true, error = null)
            try {
                val response = api.submitFeedback(mapOf(
                    "message" to state.message,
                    "category" to state.category,
                    "app_version" to "1.0.0",
                    "device_info" to deviceInfo
                ))
                // A non-2xx response becomes an exception so it takes the same error path as a
                // network failure.
                if (!response.isSuccessful) throw Exception("HTTP ${response.code()}")
                _uiState.value = _uiState.value.copy(isSending = false, sent = true)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isSending = false, error = "Failed to send. Please try again.")
            }
        }
    }

    fun reset() {
        _uiState.value = UiState()
    }
}
