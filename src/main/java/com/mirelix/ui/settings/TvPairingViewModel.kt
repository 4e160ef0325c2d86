/*
 * Runs the TV side of phone pairing. generateCode fetches a code from the API, then starts two
 * coroutines: one counts down the code's lifetime and one polls pairing status every two seconds.
 * Both write to a single UiState flow, and each cancels the other when it reaches an outcome. A
 * successful pairing saves the phone id in SharedPreferences and starts remote command polling.
 * init restores that state on the next launch, and unpair undoes it.
 */
package com.mirelix.ui.settings

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirelix.data.api.MireLixApi
import com.mirelix.data.api.models.GeneratePairingCodeRequest
import com.mirelix.data.repository.RemoteCommandRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@HiltViewModel
class TvPairingViewModel @Inject constructor(
    private val api: MireLixApi,
    private val prefs: SharedPreferences,
    private val remoteCommandRepository: RemoteCommandRepository
) : ViewModel() {

    companion object {
        private const val POLL_INTERVAL_MS = 2000L
        private const val KEY_PAIRED_PHONE_ID = "paired_phone_device_id"
    }

    data class UiState(
        val pairingState: PairingState = PairingState.IDLE,
        val code: String = "",
        val secondsRemaining: Int = 0,
        val error: String? = null,
        val pairedPhoneId: String? = null
    )

    enum class PairingState {
        IDLE,
        GENERATING,
        WAITING_FOR_PHONE,
        PAIRED,
        EXPIRED,
        ERROR
    }

    /**
     * Every screen reads this one flow. Most transitions replace the whole UiState, which clears
     * any old code, countdown or error.
     */
    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * The id is read from prefs on each access. A missing or null value becomes blank, so
     * generateCode returns without changing state.
     */
    private val deviceId: String
        get() = prefs.getString("device_id", "") ?: ""

    private var statusPollJob: Job? = null
    private var countdownJob: Job? = null

    init {
        // Restore pairing state from SharedPreferences
        val savedPhoneId = prefs.getString(KEY_PAIRED_PHONE_ID, null)
        // A blank stored id counts as unpaired, including the empty id saved when the server sends
        // no phoneDeviceId.
        if (!savedPhoneId.isNullOrBlank()) {
            _uiState.value = UiState(
                pairingState = PairingState.PAIRED,
                pairedPhoneId = savedPhoneId
            )
            // Start polling for remote commands
            remoteCommandRepository.startPolling()
        }
    }

    fun generateCode() {
        if (deviceId.isBlank()) return

        _uiState.value = UiState(pairingState = PairingState.GENERATING)

        viewModelScope.launch {
            try {
                val response = api.generatePairingCode(
                    GeneratePairingCodeRequest(deviceId = deviceId)
                )
                if (response.isSuccessful) {
                    val data = response.body()?.data
                    if (data != null) {
                        // expiresIn is in seconds. For example, 120 shows 120 at once and starts a
                        // 120-second countdown.
                        _uiState.value = UiState(
                            pairingState = PairingState.WAITING_FOR_PHONE,
                            code = data.code,
                            secondsRemaining = data.expiresIn
                        )
                        startCountdown(data.expiresIn)
                        // Polling starts after the state is set to WAITING_FOR_PHONE, because its
                        // loop runs only while that state holds.
                        startStatusPolling()
                    } else {
                        _uiState.value = UiState(
                            pairingState = PairingState.ERROR,
                            error = "No data received"
                        )
                    }
                } else {
                    _uiState.value = UiState(
                        pairingState = PairingState.ERROR,
                        error = "Server error: ${response.code()}"
                    )
                }
            } catch (e: Exception) {
                _uiState.value = UiState(
                    pairingState = PairingState.ERROR,
                    error = e.message
                )
            }
        }
    }

    /**
     * Removing the stored id keeps init from restoring PAIRED after a restart.
     */
    fun unpair() {
        statusPollJob?.cancel()
        countdownJob?.cancel()
        remoteCommandRepository.stopPolling()
        prefs.edit()
            .remove(KEY_PAIRED_PHONE_ID)
            .apply()
        _uiState.value = UiState(pairingState = PairingState.IDLE)
    }

    /**
     * Any earlier countdown is cancelled first, so generating a new code never leaves two
     * countdowns writing secondsRemaining.
     */
    private fun startCountdown(totalSeconds: Int) {
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            var remaining = totalSeconds
            // With totalSeconds = 3, the loop emits 3, 2 and 1, each held one second, and exits at
            // 0. It never writes 0 itself.
            while (remaining > 0 && isActive) {
                _uiState.value = _uiState.value.copy(secondsRemaining = remaining)
                delay(1000)
                remaining--
            }
            // The state is marked expired only if it is still waiting, so a pairing that arrived
            // in the last second is kept.
            if (isActive && _uiState.value.pairingState == PairingState.WAITING_FOR_PHONE) {
                statusPollJob?.cancel()
                _uiState.value = UiState(pairingState = PairingState.EXPIRED)
            }
        }
    }

    private fun startStatusPolling() {
        statusPollJob?.cancel()
        statusPollJob = viewModelScope.launch {
            // The loop also ends when another path changes the state, such as the countdown
            // setting EXPIRED or unpair setting IDLE.
            while (isActive && _uiState.value.pairingState == PairingState.WAITING_FOR_PHONE) {
                try {
                    val response = api.getPairingStatus(deviceId = deviceId)
                    if (response.isSuccessful && response.body()?.data != null) {
                        // Both double-bang operators are backed by the null check on the line
                        // above.
                        val data = response.body()!!.data!!
                        if (data.paired) {
                            countdownJob?.cancel()
                            // A null phoneDeviceId is stored as an empty string.
                            val phoneId = data.phoneDeviceId ?: ""
                            // Persist pairing state
                            prefs.edit()
                                .putString(KEY_PAIRED_PHONE_ID, phoneId)
                                .apply()
                            _uiState.value = UiState(
                                pairingState = PairingState.PAIRED,
                                pairedPhoneId = phoneId
                            )
                            // Start polling for remote commands
                            remoteCommandRepository.startPolling()
                            break
                        }
                        // expired is nullable, and only an explicit true ends the wait.
                        if (data.expired == true) {
                            countdownJob?.cancel()
                            _uiState.value = UiState(pairingState = PairingState.EXPIRED)
                            break
                        }
                    }
                } catch (_: Exception) {
                    // Ignore poll errors, retry next interval
                }
                // Failed or incomplete responses fall through to this delay and are retried on the
                // next pass.
                delay(POLL_INTERVAL_MS)
            }
        }
    }

    /**
     * Only the two pairing jobs are cancelled here. Remote command polling keeps running until
     * unpair stops it.
     */
    override fun onCleared() {
        super.onCleared()
        statusPollJob?.cancel()
        countdownJob?.cancel()
    }
}
