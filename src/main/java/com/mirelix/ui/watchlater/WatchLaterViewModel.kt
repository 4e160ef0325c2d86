/*
 * Holds one profile's watch-later items and reminders and exposes them to the UI as a read-only
 * state flow. Setting a profile id starts loadAll, which fetches both lists at once and replaces
 * them in state. Until a profile is set, every operation except cancelReminder returns without
 * doing anything. Adding an item or setting a reminder triggers a full reload on success, while
 * removals filter the entry out of the current state. Mutation failures are only logged, so only
 * load failures reach the error field.
 */
package com.mirelix.ui.watchlater

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirelix.data.api.MireLixApi
import com.mirelix.data.api.models.AddWatchLaterRequest
import com.mirelix.data.api.models.ReminderResponse
import com.mirelix.data.api.models.SetReminderRequest
import com.mirelix.data.api.models.WatchLaterResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class WatchLaterViewModel @Inject constructor(private val api: MireLixApi) : ViewModel() {

    /**
     * Only this class writes state, and each update copies the current value and changes just the
     * named fields.
     */
    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    private var currentProfileId: String? = null
    /**
     * Kept so that each new loadAll can cancel the load before it.
     */
    private var loadJob: Job? = null

    fun setProfileId(profileId: String) {
        currentProfileId = profileId
        loadAll()
    }

    fun loadAll() {
        // With no profile there is nothing to fetch, so setProfileId must be called first.
        val profileId = currentProfileId ?: return
        // A newer load replaces one still in flight, so an older profile's lists never land last.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Clearing error here stops a stale message from showing while a retry is loading.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            try {
                // Fetch both lists in parallel; a failure in either cancels the other
                coroutineScope {
                    val watchLaterDef = async { api.getWatchLater(profileId) }
                    val remindersDef = async { api.getReminders(profileId) }

                    val watchLaterResponse = watchLaterDef.await()
                    val remindersResponse = remindersDef.await()

                    // A non-successful response, or a successful one with a null body or data,
                    // gives an empty list, not an error. The error field stays null and the screen
                    // shows an empty list.
                    val watchLaterItems = if (watchLaterResponse.isSuccessful) {
                        watchLaterResponse.body()?.data ?: emptyList()
                    } else {
                        emptyList()
                    }

                    val reminders = if (remindersResponse.isSuccessful) {
                        remindersResponse.body()?.data ?: emptyList()
                    } else {
                        emptyList()
                    }

                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        watchLaterItems = watchLaterItems,
                        reminders = reminders,
                    )
                }
            } catch (e: Exception) {
                // Cancellation from loadJob?.cancel() must propagate, or a replaced load would
                // write an error into state.
                if (e is CancellationException) throw e
                // Only thrown exceptions set error. For example, an exception with a null message
                // shows "Network error".
                _uiState.value = _uiState.value.copy(isLoading = false, error = e.message ?: "Network error")
            }
        }
    }

    fun addToWatchLater(vodId: String? = null, programmeId: String? = null) {
        val profileId = currentProfileId ?: return
        viewModelScope.launch {
            try {
                val response = api.addToWatchLater(
                    profileId,
                    AddWatchLaterRequest(vodId = vodId, programmeId = programmeId),
                )
                // The response body is not used, so a full reload fetches the new entry as the
                // server lists it. loadAll also cancels any load still running.
                if (response.isSuccessful) {
                    loadAll()
                }
            } catch (e: Exception) {
                Log.w("WatchLater", "Operation failed: ${e.message}")
            }
        }
    }

    fun removeFromWatchLater(watchLaterId: String) {
        val profileId = currentProfileId ?: return
        viewModelScope.launch {
            try {
                val response = api.removeFromWatchLater(profileId, watchLaterId)
                if (response.isSuccessful) {
                    // The list is updated locally, with no reload. For example, items with ids a,
                    // b and c and a watchLaterId of b leave a and c. Nothing changes if the id is
                    // absent.
                    _uiState.value = _uiState.value.copy(
                        watchLaterItems = _uiState.value.watchLaterItems.filter { it.id != watchLaterId },
                    )
                }
            } catch (e: Exception) {
                Log.w("WatchLater", "Operation failed: ${e.message}")
            }
        }
    }

    fun setReminder(programmeId: String, channelId: String, remindAt: String) {
        val profileId = currentProfileId ?: return
        viewModelScope.launch {
            try {
                val response = api.setReminder(
                    SetReminderRequest(
                        profileId = profileId,
                        channelId = channelId,
                        programmeId = programmeId,
                        remindAt = remindAt,
                    ),
                )
                if (response.isSuccessful) {
                    loadAll()
                }
            } catch (e: Exception) {
                Log.w("WatchLater", "Operation failed: ${e.message}")
            }
        }
    }

    /**
     * Unlike the other mutations, this needs no profile id, so it runs even before setProfileId.
     */
    fun cancelReminder(reminderId: String) {
        viewModelScope.launch {
            try {
                val response = api.cancelReminder(reminderId)
                if (response.isSuccessful) {
                    _uiState.value = _uiState.value.copy(
                        reminders = _uiState.value.reminders.filter { it.id != reminderId },
                    )
                }
            } catch (e: Exception) {
                Log.w("WatchLater", "Operation failed: ${e.message}")
            }
        }
    }

    /**
     * isLoading starts as true, so the screen shows a loading state before the first load begins.
     */
    data class UiState(
        val isLoading: Boolean = true,
        val watchLaterItems: List<WatchLaterResponse> = emptyList(),
        val reminders: List<ReminderResponse> = emptyList(),
        val error: String? = null,
    )
}
