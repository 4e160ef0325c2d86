/*
 * Holds the state of a profile picker and its actions. Profiles are loaded from ProfileRepository
 * into one immutable UiState exposed as a StateFlow, and every action replaces that state with a
 * modified copy. Picking a profile opens PIN entry, and verifyPin checks the entered PIN against
 * that selected profile; on success it tells the repository which profile is active. Creating or
 * deleting a profile runs in viewModelScope through the repository and then reloads the list, and
 * failures end up in the error field.
 */
package com.mirelix.ui.profiles

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirelix.data.db.entities.ProfileEntity
import com.mirelix.data.repository.ProfileRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ProfileSwitcherViewModel @Inject constructor(
    private val profileRepository: ProfileRepository
) : ViewModel() {

    /**
     * Each field drives one visible part of the screen. isLoading starts true because init begins
     * a load immediately.
     */
    data class UiState(
        val isLoading: Boolean = true,
        val profiles: List<ProfileEntity> = emptyList(),
        val showPinEntry: Boolean = false,
        val selectedProfile: ProfileEntity? = null,
        val pinError: Boolean = false,
        val showCreateDialog: Boolean = false,
        val error: String? = null,
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    init {
        loadProfiles()
    }

    fun loadProfiles() {
        viewModelScope.launch {
            // Loading is marked before the suspend call, so reloads started by createProfile or
            // deleteProfile also show progress.
            _uiState.value = _uiState.value.copy(isLoading = true)
            try {
                val profiles = profileRepository.getProfiles()
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    profiles = profiles
                )
            } catch (e: Exception) {
                // On failure the previously loaded profiles list is kept and only the error
                // message is added.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = e.message
                )
            }
        }
    }

    /**
     * pinError is reset so a wrong attempt on an earlier profile does not show against the new
     * one.
     */
    fun selectProfile(profile: ProfileEntity) {
        _uiState.value = _uiState.value.copy(
            selectedProfile = profile,
            showPinEntry = true,
            pinError = false,
        )
    }

    /**
     * Returns false without changing state when no profile is selected. For example, "12345" fails
     * the length check even for a profile with no PIN, and pinError turns true. On success
     * selectedProfile stays set.
     */
    fun verifyPin(pin: String): Boolean {
        val profile = _uiState.value.selectedProfile ?: return false
        // A profile without a PIN takes any 4 characters; a protected one only its own PIN.
        val valid = pin.length == 4 && (profile.pinHash == null || profile.pinHash == "local-$pin")
        if (valid) {
            _uiState.value = _uiState.value.copy(showPinEntry = false, pinError = false)
            profileRepository.setActiveProfile(profile.id)
            return true
        } else {
            _uiState.value = _uiState.value.copy(pinError = true)
            return false
        }
    }

    /**
     * Clearing selectedProfile makes any later verifyPin return false until selectProfile runs
     * again.
     */
    fun dismissPin() {
        _uiState.value = _uiState.value.copy(
            showPinEntry = false,
            selectedProfile = null,
            pinError = false,
        )
    }

    fun showCreateDialog() {
        _uiState.value = _uiState.value.copy(showCreateDialog = true)
    }

    fun dismissCreateDialog() {
        _uiState.value = _uiState.value.copy(showCreateDialog = false)
    }

    fun createProfile(name: String, avatar: String, pin: String, language: String) {
        viewModelScope.launch {
            try {
                // An empty pin is passed as null, which verifyPin treats as an unprotected
                // profile. The same name fills both name and nameBn.
                profileRepository.createProfile(
                    deviceId = profileRepository.getDeviceId(),
                    name = name,
                    nameBn = name,
                    avatar = avatar,
                    pin = pin.ifEmpty { null },
                    language = language,
                    textSize = "normal",
                    highContrast = false,
                    defaultSleepMinutes = null,
                )
                // The dialog closes only after the repository call succeeds; on failure it stays
                // open and error is set. loadProfiles launches its own coroutine for the refresh.
                _uiState.value = _uiState.value.copy(showCreateDialog = false)
                loadProfiles()
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(error = e.message)
            }
        }
    }

    fun deleteProfile(profileId: String) {
        viewModelScope.launch {
            try {
                // The list is reloaded only after a successful delete. A failure is logged and
                // stored in error, and the shown list stays as it was.
                profileRepository.deleteProfile(profileId)
                loadProfiles()
            } catch (e: Exception) {
                Log.w("ProfileSwitcher", "Operation failed: " + e.message)
                _uiState.value = _uiState.value.copy(error = e.message)
            }
        }
    }

    companion object {
        /**
         * Every entry here is a key of AVATAR_EMOJIS, so the chosen avatar can always be looked up
         * there.
         */
        val AVATAR_OPTIONS = listOf(
            "avatar_1", "avatar_2", "avatar_3", "avatar_4", "avatar_5", "avatar_6",
            "avatar_7", "avatar_8", "avatar_9", "avatar_10", "avatar_11", "avatar_12",
        )

        val AVATAR_EMOJIS = mapOf(
            "avatar_1" to "\uD83D\uDC68",
            "avatar_2" to "\uD83D\uDC69",
            "avatar_3" to "\uD83D\uDC74",
            "avatar_4" to "\uD83D\uDC75",
            "avatar_5" to "\uD83D\uDC66",
            "avatar_6" to "\uD83D\uDC67",
            "avatar_7" to "\uD83E\uDDD1",
            "avatar_8" to "\uD83D\uDC76",
            "avatar_9" to "\uD83E\uDDD4",
            "avatar_10" to "\uD83E\uDDD5",
            "avatar_11" to "\uD83D\uDC68\u200D\uD83E\uDDB3",
            "avatar_12" to "\uD83D\uDC69\u200D\uD83E\uDDB3",
        )
    }
}
