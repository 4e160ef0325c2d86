/*
 * Drives first-run setup by collecting a profile name, avatar, optional PIN, language and a set of
 * favourite channels, then creating and activating a profile from them. The screen reads each
 * value through a read-only StateFlow and changes it through the setter methods, while nextStep
 * and previousStep move along the steps list. The channel picker list is filled in init by
 * refreshing the repository and then collecting all channels. Finishing, through nextStep on the
 * last step or through skipToHome, creates the profile, makes it active, sends each chosen
 * favourite, and only then sets isComplete to true.
 */
package com.mirelix.ui.onboarding

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirelix.data.api.MireLixApi
import com.mirelix.data.api.models.AddFavouriteRequest
import com.mirelix.data.db.entities.ChannelEntity
import com.mirelix.data.repository.ChannelRepository
import com.mirelix.data.repository.ProfileRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class OnboardingViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val profileRepository: ProfileRepository,
    private val channelRepository: ChannelRepository,
    private val api: MireLixApi
) : ViewModel() {

    enum class Step { LANGUAGE, PROFILE, FAVOURITES }

    /**
     * Only these two steps are walked, in this order; the first is the starting step and the last
     * decides when nextStep finishes instead of advancing.
     */
    val steps = listOf(Step.PROFILE, Step.FAVOURITES)
    private val _currentStep = MutableStateFlow(steps.first())
    val currentStep: StateFlow<Step> = _currentStep.asStateFlow()

    private val _selectedLanguage = MutableStateFlow("bn")
    val selectedLanguage: StateFlow<String> = _selectedLanguage.asStateFlow()

    private val _name = MutableStateFlow("")
    val name: StateFlow<String> = _name.asStateFlow()

    private val _avatar = MutableStateFlow("default")
    val avatar: StateFlow<String> = _avatar.asStateFlow()

    private val _pin = MutableStateFlow("")
    val pin: StateFlow<String> = _pin.asStateFlow()

    private val _channels = MutableStateFlow<List<ChannelEntity>>(emptyList())
    val channels: StateFlow<List<ChannelEntity>> = _channels.asStateFlow()

    private val _selectedChannelIds = MutableStateFlow<Set<String>>(emptySet())
    val selectedChannelIds: StateFlow<Set<String>> = _selectedChannelIds.asStateFlow()

    private val _isComplete = MutableStateFlow(false)
    val isComplete: StateFlow<Boolean> = _isComplete.asStateFlow()

    /**
     * Fetched from the repository on first read, then kept for the life of this ViewModel.
     */
    val deviceId: String by lazy { profileRepository.getDeviceId() }

    // Available avatar names
    val avatarOptions = listOf(
        "default", "avatar_1", "avatar_2", "avatar_3", "avatar_4",
        "avatar_5", "avatar_6", "avatar_7", "avatar_8", "avatar_9",
        "avatar_10", "avatar_11"
    )

    init {
        // Load all channels for the picker
        viewModelScope.launch {
            // On a first run the onboarding comes before Home, which would otherwise fill Room.
            channelRepository.refresh()
            // Starts only after refresh returns; each emission replaces the whole picker list.
            channelRepository.getAllChannels().collect { allChannels ->
                _channels.value = allChannels
            }
        }
    }

    fun selectLanguage(lang: String) {
        _selectedLanguage.value = lang
    }

    fun setName(name: String) {
        _name.value = name
    }

    fun selectAvatar(avatar: String) {
        _avatar.value = avatar
    }

    fun setPin(pin: String) {
        // Longer input is ignored and the previous value kept, so typing a fifth digit after 1234
        // leaves 1234.
        if (pin.length <= 4) {
            _pin.value = pin
        }
    }

    fun toggleChannel(channelId: String) {
        // Works on a copy so a new set is assigned, which differs by equality and makes the
        // StateFlow emit; toggling the same id twice restores the earlier selection.
        val current = _selectedChannelIds.value.toMutableSet()
        if (current.contains(channelId)) {
            current.remove(channelId)
        } else {
            current.add(channelId)
        }
        _selectedChannelIds.value = current
    }

    fun nextStep() {
        val currentIndex = steps.indexOf(_currentStep.value)
        // With two steps, index 0 moves to FAVOURITES and index 1 falls through to
        // completeOnboarding.
        if (currentIndex < steps.size - 1) {
            _currentStep.value = steps[currentIndex + 1]
        } else {
            completeOnboarding()
        }
    }

    fun previousStep() {
        val currentIndex = steps.indexOf(_currentStep.value)
        // Does nothing on the first step.
        if (currentIndex > 0) {
            _currentStep.value = steps[currentIndex - 1]
        }
    }

    fun isFirstStep(): Boolean = _currentStep.value == steps.first()

    fun isLastStep(): Boolean = _currentStep.value == steps.last()

    fun skipToHome() {
        // Skip button: complete onboarding immediately
        completeOnboarding()
    }

    private fun completeOnboarding() {
        viewModelScope.launch {
            // A PIN is only stored when it has exactly four characters
            val name = _name.value.ifBlank { "Dad" }
            // A two-character PIN such as 12 reaches this call as null. The returned profile is
            // needed before its id can be made active and used for favourites.
            val profile = profileRepository.createProfile(
                deviceId,
                name,
                name,
                _avatar.value,
                _pin.value.takeIf { it.length == 4 },
                _selectedLanguage.value,
                "normal",
                false,
                null
            )
            profileRepository.setActiveProfile(profile.id)
            // Each favourite is sent separately inside runCatching, so one failed request neither
            // stops the rest nor blocks completion, and its failure is dropped.
            _selectedChannelIds.value.forEach { id ->
                runCatching { api.addFavourite(profile.id, AddFavouriteRequest(id)) }
            }
            // Set last, after the profile is active and every favourite call has returned, so
            // anything reacting to it sees the finished profile.
            _isComplete.value = true
        }
    }
}
