/*
 * Keeps the settings screen's list of user-added stream sources in one StateFlow of UiState,
 * changed by copying the current value each time. Loading fetches all channels from the API and
 * keeps only the high-numbered ones as CustomSource entries. Adding posts the URL with a type
 * guessed from its text, then reloads the whole list. Removing drops the entry at once and puts
 * the old list back if the server call fails. M3U import sends each parsed entry through the same
 * add path, and every network call runs in viewModelScope.
 */
package com.mirelix.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirelix.data.api.MireLixApi
import com.mirelix.data.api.models.AddCustomChannelRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class CustomSourcesViewModel @Inject constructor(
    private val api: MireLixApi
) : ViewModel() {

    data class CustomSource(
        val id: String,
        val name: String,
        val url: String,
        val channelNumber: Int?,
        val validationStatus: String,
    )

    data class UiState(
        val isLoading: Boolean = false,
        val customSources: List<CustomSource> = emptyList(),
        val showM3UImport: Boolean = false,
        val error: String? = null,
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    init { loadCustomSources() }

    fun loadCustomSources() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            try {
                val response = api.getChannels()
                if (response.isSuccessful) {
                    // A successful response with no body gives an empty list, not an error, so the
                    // screen shows no sources.
                    val allChannels = response.body()?.data ?: emptyList()
                    // Custom channels use channel numbers from 901 upward
                    val custom = allChannels
                        .filter { it.channelNumber >= 901 }
                        .map { CustomSource(it.id, it.nameBn ?: it.name, it.resolvedUrl ?: "", it.channelNumber, it.validationStatus ?: "verified") }
                    _uiState.value = _uiState.value.copy(isLoading = false, customSources = custom)
                } else _uiState.value = _uiState.value.copy(isLoading = false, error = "Failed to load sources: ${response.code()}")
            } catch (e: Exception) {
                // Exception.message can be null, in which case loading stops with no error text.
                _uiState.value = _uiState.value.copy(isLoading = false, error = e.message)
            }
        }
    }

    fun addCustomSource(name: String, url: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            try {
                // The order matters because ".m3u" is a prefix of ".m3u8": checked the other way,
                // "live.m3u8" would become "m3u". A URL with none of these markers defaults to
                // "hls".
                val sourceType = when {
                    url.contains(".m3u8", ignoreCase = true) -> "hls"
                    url.contains(".mpd", ignoreCase = true) -> "dash"
                    url.contains(".mp4", ignoreCase = true) -> "mp4"
                    url.contains(".m3u", ignoreCase = true) -> "m3u"
                    else -> "hls"
                }
                val response = api.addCustomChannel(
                    AddCustomChannelRequest(name = name, sourceUrl = url, sourceType = sourceType)
                )
                // On success the list is fetched again rather than patched locally. The reload
                // sets isLoading again and clears it when done.
                if (response.isSuccessful) loadCustomSources()
                else _uiState.value = _uiState.value.copy(isLoading = false, error = "Failed to add source: ${response.code()}")
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(isLoading = false, error = e.message)
            }
        }
    }

    fun removeCustomSource(channelId: String) {
        viewModelScope.launch {
            // This snapshot is taken before the optimistic removal so that either failure branch
            // can restore the list exactly.
            val previousSources = _uiState.value.customSources
            _uiState.value = _uiState.value.copy(
                customSources = previousSources.filter { it.id != channelId }
            )
            try {
                val response = api.deleteCustomChannel(channelId)
                if (!response.isSuccessful) {
                    _uiState.value = _uiState.value.copy(customSources = previousSources, error = "Failed to remove source")
                }
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(customSources = previousSources, error = e.message)
            }
        }
    }

    fun showM3UImport() { _uiState.value = _uiState.value.copy(showM3UImport = true) }
    fun dismissM3UImport() { _uiState.value = _uiState.value.copy(showM3UImport = false) }

    fun importM3U(content: String) {
        // Each entry starts its own add coroutine and so its own reload. The dialog closes at
        // once, without waiting for any request to finish.
        M3UImporter.parse(content).forEach { addCustomSource(it.name, it.url) }
        dismissM3UImport()
    }
}
