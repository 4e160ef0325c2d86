/*
 * Backs a parental-controls settings screen. The UI observes a single UiState flow, and every
 * action replaces that state with an updated copy. At construction it loads the channel list once
 * from the repository in a coroutine, and it reads the blocked channel ids synchronously from
 * SharedPreferences. The PIN and the blocked-id set both persist in SharedPreferences, and PIN
 * checks compare against the stored value or a fallback constant. Verifying a PIN does not unlock
 * anything, so callers must call unlock after verifyPin returns true.
 */
package com.mirelix.ui.settings

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.data.repository.ChannelRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class ParentalControlsViewModel @Inject constructor(
    private val channelRepository: ChannelRepository,
    private val prefs: SharedPreferences
) : ViewModel() {

    companion object {
        private const val KEY_PARENTAL_PIN = "parental_pin"
        private const val DEFAULT_PIN = "0000"
    }

    data class UiState(
        val isUnlocked: Boolean = false,
        val allChannels: List<ChannelEntity> = emptyList(),
        val blockedChannelIds: Set<String> = emptySet(),
        val showChangePinDialog: Boolean = false,
        val pinChangeSuccess: Boolean = false
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    init {
        loadChannels()
        loadBlockedChannels()
    }

    private fun loadChannels() {
        viewModelScope.launch {
            // first() takes only the first emission, so later changes to the repository's channels
            // do not reach the state.
            val channels = channelRepository.getAllChannels().first()
            _uiState.value = _uiState.value.copy(allChannels = channels)
        }
    }

    private fun loadBlockedChannels() {
        // toggleChannelBlock writes this same key, so both places must keep it identical.
        val blocked = prefs.getStringSet("blocked_channel_ids", emptySet()) ?: emptySet()
        _uiState.value = _uiState.value.copy(blockedChannelIds = blocked)
    }

    fun getSavedPin(): String {
        return prefs.getString(KEY_PARENTAL_PIN, DEFAULT_PIN) ?: DEFAULT_PIN
    }

    fun verifyPin(enteredPin: String): Boolean {
        return enteredPin == getSavedPin()
    }

    fun unlock() {
        _uiState.value = _uiState.value.copy(isUnlocked = true)
    }

    fun changePin(oldPin: String, newPin: String): Boolean {
        // A wrong old PIN returns false and leaves the stored PIN and the dialog state unchanged.
        if (oldPin != getSavedPin()) return false
        prefs.edit().putString(KEY_PARENTAL_PIN, newPin).apply()
        _uiState.value = _uiState.value.copy(showChangePinDialog = false, pinChangeSuccess = true)
        return true
    }

    fun dismissPinChangeSuccess() {
        _uiState.value = _uiState.value.copy(pinChangeSuccess = false)
    }

    fun toggleChannelBlock(channelId: String) {
        val current = _uiState.value.blockedChannelIds

        // Membership flips: {a,b} toggled with b gives {a}, and with c gives {a,b,c}. Each result
        // is a new set, so the stored set is never changed in place.
        val updated = if (channelId in current) {
            current - channelId
        } else {
            current + channelId
        }

        _uiState.value = _uiState.value.copy(blockedChannelIds = updated)
        prefs.edit().putStringSet("blocked_channel_ids", updated).apply()
    }

    fun showChangePinDialog() {
        _uiState.value = _uiState.value.copy(showChangePinDialog = true)
    }

    fun dismissChangePinDialog() {
        _uiState.value = _uiState.value.copy(showChangePinDialog = false)
    }
}
