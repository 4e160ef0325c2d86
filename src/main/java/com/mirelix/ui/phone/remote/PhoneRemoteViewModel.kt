/*
 * Runs a phone-side remote control that keeps a phone ID and a paired TV ID in SharedPreferences
 * and exposes connection status, pending channel digits and pairing errors as StateFlows.
 * verifyPairingCode stores the TV ID. checkConnection confirms that ID against the server's
 * paired-device list, and a loop repeats the check every 30 seconds while connected. Every button
 * goes through sendCommand, which posts a type-keyed map for the stored TV.
 */
package com.mirelix.ui.phone.remote

import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirelix.data.api.MireLixApi
import com.mirelix.data.api.models.SendRemoteCommandRequest
import com.mirelix.data.api.models.VerifyPairingCodeRequest
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@HiltViewModel
class PhoneRemoteViewModel @Inject constructor(
    private val api: MireLixApi,
    private val prefs: SharedPreferences
) : ViewModel() {

    companion object {
        private const val TAG = "PhoneRemoteVM"
        private const val KEY_PHONE_DEVICE_ID = "phone_device_id"
        private const val KEY_PAIRED_TV_DEVICE_ID = "paired_tv_device_id"
        private const val HEALTH_CHECK_INTERVAL_MS = 30_000L
    }

    /**
     * Starts as CHECKING. The checkConnection call in init replaces it right away with
     * DISCONNECTED when no TV is stored, or later with the network result.
     */
    private val _connectionStatus = MutableStateFlow(ConnectionStatus.CHECKING)
    val connectionStatus: StateFlow<ConnectionStatus> = _connectionStatus.asStateFlow()

    private val _channelInput = MutableStateFlow("")
    val channelInput: StateFlow<String> = _channelInput.asStateFlow()

    private val _pairingError = MutableStateFlow<String?>(null)
    val pairingError: StateFlow<String?> = _pairingError.asStateFlow()

    /**
     * These handles let a restart or a new digit cancel the previous coroutine before another is
     * launched.
     */
    private var healthCheckJob: Job? = null
    private var channelInputJob: Job? = null

    init {
        checkConnection()
        startHealthCheck()
    }

    /**
     * A missing or blank stored value is replaced by "phone-" plus a random UUID, which later
     * calls reuse. apply() writes to disk asynchronously, but the in-memory preferences return the
     * new value at once.
     */
    private fun getOrCreatePhoneDeviceId(): String {
        val stored = prefs.getString(KEY_PHONE_DEVICE_ID, null)
        if (!stored.isNullOrBlank()) return stored
        val id = "phone-${UUID.randomUUID()}"
        prefs.edit().putString(KEY_PHONE_DEVICE_ID, id).apply()
        return id
    }

    /**
     * Both getters read SharedPreferences on every access, so an unpair or a new pairing is seen
     * at once.
     */
    val phoneDeviceId: String get() = getOrCreatePhoneDeviceId()
    val pairedTvDeviceId: String? get() = prefs.getString(KEY_PAIRED_TV_DEVICE_ID, null)

    /**
     * With no stored TV, the status becomes DISCONNECTED without any request. Otherwise it shows
     * CHECKING and becomes CONNECTED only if the server's list holds an active entry with exactly
     * that TV ID.
     */
    fun checkConnection() {
        val tvDeviceId = pairedTvDeviceId
        if (tvDeviceId.isNullOrBlank()) {
            _connectionStatus.value = ConnectionStatus.DISCONNECTED
            return
        }

        _connectionStatus.value = ConnectionStatus.CHECKING
        viewModelScope.launch {
            try {
                val response = api.getPairedDevices(getOrCreatePhoneDeviceId())
                if (response.isSuccessful) {
                    // A null body or data list makes the any-expression null, and comparing it
                    // with true turns that into false, so missing data counts as not paired.
                    val isPaired = response.body()?.data?.any {
                        it.tvDeviceId == tvDeviceId && it.isActive
                    } == true
                    _connectionStatus.value = if (isPaired) ConnectionStatus.CONNECTED else ConnectionStatus.DISCONNECTED
                } else {
                    _connectionStatus.value = ConnectionStatus.DISCONNECTED
                }
            } catch (e: Exception) {
                Log.w(TAG, "Connection check failed", e)
                _connectionStatus.value = ConnectionStatus.DISCONNECTED
            }
        }
    }

    /**
     * Any earlier loop is cancelled first so only one runs. While the status is CHECKING or
     * DISCONNECTED the loop keeps ticking but makes no call, so it never reconnects by itself.
     */
    private fun startHealthCheck() {
        healthCheckJob?.cancel()
        healthCheckJob = viewModelScope.launch {
            while (isActive) {
                delay(HEALTH_CHECK_INTERVAL_MS)
                if (_connectionStatus.value == ConnectionStatus.CONNECTED) {
                    checkConnection()
                }
            }
        }
    }

    /**
     * The old error is cleared first so the UI shows no stale message. A successful reply with
     * paired set to true stores the TV ID and marks the link CONNECTED without a separate
     * checkConnection.
     */
    fun verifyPairingCode(code: String) {
        _pairingError.value = null
        viewModelScope.launch {
            try {
                val response = api.verifyPairingCode(
                    VerifyPairingCodeRequest(code = code, phoneDeviceId = getOrCreatePhoneDeviceId())
                )
                if (response.isSuccessful) {
                    val data = response.body()?.data
                    if (data != null && data.paired) {
                        prefs.edit().putString(KEY_PAIRED_TV_DEVICE_ID, data.tvDeviceId).apply()
                        _connectionStatus.value = ConnectionStatus.CONNECTED
                    } else {
                        _pairingError.value = "Pairing failed"
                        _connectionStatus.value = ConnectionStatus.DISCONNECTED
                    }
                } else {
                    _pairingError.value = "Invalid or expired code"
                    _connectionStatus.value = ConnectionStatus.DISCONNECTED
                }
            } catch (e: Exception) {
                Log.e(TAG, "Pairing verification failed", e)
                // An exception without a message falls back to a generic text, so a failure never
                // leaves pairingError null.
                _pairingError.value = e.message ?: "Connection error"
                _connectionStatus.value = ConnectionStatus.DISCONNECTED
            }
        }
    }

    /**
     * Only the local TV ID is removed, and no request is sent to the server.
     */
    fun unpair() {
        prefs.edit().remove(KEY_PAIRED_TV_DEVICE_ID).apply()
        _connectionStatus.value = ConnectionStatus.DISCONNECTED
    }

    /**
     * Does nothing when no TV is stored. A 403 reply marks the link DISCONNECTED, while other
     * failed codes and exceptions leave the status unchanged.
     */
    fun sendCommand(command: Map<String, Any>) {
        val tvDeviceId = pairedTvDeviceId ?: return
        viewModelScope.launch {
            try {
                val response = api.sendRemoteCommand(
                    SendRemoteCommandRequest(
                        tvDeviceId = tvDeviceId,
                        phoneDeviceId = getOrCreatePhoneDeviceId(),
                        command = command
                    )
                )
                if (!response.isSuccessful) {
                    if (response.code() == 403) {
                        _connectionStatus.value = ConnectionStatus.DISCONNECTED
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "Failed to send command", e)
            }
        }
    }

    fun sendDpad(direction: String) = sendCommand(mapOf("type" to "dpad", "direction" to direction))
    fun sendOk() = sendCommand(mapOf("type" to "ok"))
    fun sendBack() = sendCommand(mapOf("type" to "back"))
    fun sendPlayPause() = sendCommand(mapOf("type" to "play_pause"))
    fun sendVolume(direction: String) = sendCommand(mapOf("type" to "volume", "direction" to direction))

    // Channel digits are sent once three are entered, or after a short pause
    fun onNumberInput(digit: Char) {
        val current = _channelInput.value
        if (current.length >= 3) return
        _channelInput.value = current + digit

        // Each digit cancels the pending timer, so the pause restarts. Typing 4 then 2 sends 42
        // two seconds after the 2, and typing 1, 2, 3 sends 123 at once.
        channelInputJob?.cancel()
        if (_channelInput.value.length == 3) {
            sendChannelCommand()
        } else {
            channelInputJob = viewModelScope.launch {
                delay(2000)
                sendChannelCommand()
            }
        }
    }

    /**
     * The timer is cancelled so an old countdown cannot send digits typed after the clear before
     * their own pause ends.
     */
    fun clearChannelInput() {
        channelInputJob?.cancel()
        _channelInput.value = ""
    }

    private fun sendChannelCommand() {
        // Empty input returns without sending anything. Leading zeros collapse, so "007" goes out
        // as the number 7. The input is cleared before sending so the next digit starts a new
        // number.
        val number = _channelInput.value.toIntOrNull() ?: return
        _channelInput.value = ""
        sendCommand(mapOf("type" to "channel", "number" to number))
    }

    /**
     * Stops the health loop and any pending channel timer.
     */
    override fun onCleared() {
        super.onCleared()
        healthCheckJob?.cancel()
        channelInputJob?.cancel()
    }
}
