/*
 * Holds the programme guide for a screen. At construction it first shows programmes cached in
 * SharedPreferences as Gson JSON, then fetches from the API and, when a body arrives, replaces and
 * re-saves them. State flows expose the programme list, metadata, loading flag, selected day
 * offset and the age of the last saved fetch. programmesByChannel joins the list with the day
 * offset. isStale reads the age captured at the last load, not the current clock.
 */
package com.mirelix.ui.epg

import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirelix.data.api.MireLixApi
import com.mirelix.data.api.models.EpgMeta
import com.mirelix.data.api.models.ProgrammeResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class EpgViewModel @Inject constructor(
    private val api: MireLixApi,
    private val prefs: SharedPreferences,
    private val gson: Gson
) : ViewModel() {

    private val _programmes = MutableStateFlow<List<ProgrammeResponse>>(emptyList())
    val programmes: StateFlow<List<ProgrammeResponse>> = _programmes.asStateFlow()

    private val _meta = MutableStateFlow<EpgMeta?>(null)
    val meta: StateFlow<EpgMeta?> = _meta.asStateFlow()

    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Offset in days from today; selectDay takes any Int, so negative values select past days.
     */
    private val _selectedDay = MutableStateFlow(0)
    val selectedDay: StateFlow<Int> = _selectedDay.asStateFlow()

    /** Age of the cached EPG in milliseconds. Updated when data is loaded or refreshed. */
    private val _lastFetchAgeMs = MutableStateFlow(0L)
    val lastFetchAgeMs: StateFlow<Long> = _lastFetchAgeMs.asStateFlow()

    /**
     * The selected day's programmes (by local start date; day 0 is today). Programmes without a
     * channel number are grouped under key 0.
     */
    val programmesByChannel = combine(_programmes, _selectedDay) { list, day ->
        val date = LocalDate.now().plusDays(day.toLong())
        // A programme whose startTime cannot be parsed is dropped rather than failing the flow.
        // Dates use the system zone, so with a UTC+1 zone a programme at 23:30Z counts for the
        // next local day. Today is read only when either source emits.
        list.filter { p -> runCatching { Instant.parse(p.startTime).atZone(ZoneId.systemDefault()).toLocalDate() == date }.getOrDefault(false) }
            .groupBy { it.channelNumber ?: 0 }
    }.stateIn(viewModelScope, SharingStarted.Lazily, emptyMap())

    companion object {
        private const val PREF_EPG_PROGRAMMES = "epg_programmes_json"
        private const val PREF_EPG_FETCH_TIME = "epg_last_fetch_ms"
        private const val TAG = "EpgViewModel"
        /** Consider EPG stale if older than 15 minutes. */
        private const val STALE_THRESHOLD_MS = 15 * 60 * 1000L
    }

    /**
     * The cache load must come first: loadEpg then sees a non-empty list and leaves the spinner
     * off.
     */
    init {
        loadCachedProgrammes()
        loadEpg()
    }

    fun loadEpg() {
        viewModelScope.launch {
            // Only show loading spinner if we have no cached data to display
            if (_programmes.value.isEmpty()) {
                _isLoading.value = true
            }
            try {
                // A response without a body changes nothing, so the cached list and the saved
                // fetch time stay as they were.
                val response = api.getEpg()
                val body = response.body()
                if (body != null) {
                    _programmes.value = body.data
                    _meta.value = body.meta
                    // This also stores the fetch time that updateFetchAge reads. apply updates the
                    // in-memory preferences at once, so the call just below sees the new time.
                    saveProgrammesToCache(body.data)
                    Log.d(TAG, "EPG loaded: ${body.data.size} programmes, stale=${body.meta.isStale}")
                }
            } catch (e: Exception) {
                // On failure the list and meta keep whatever was cached or fetched before.
                Log.w(TAG, "EPG fetch failed, keeping cached data (${_programmes.value.size} programmes)", e)
            }
            // Reached after both success and failure, so the spinner is always cleared.
            _isLoading.value = false
            updateFetchAge()
        }
    }

    fun selectDay(day: Int) {
        _selectedDay.value = day
    }

    /** Load previously fetched EPG data from SharedPreferences so it shows instantly. */
    private fun loadCachedProgrammes() {
        try {
            val json = prefs.getString(PREF_EPG_PROGRAMMES, null)
            if (!json.isNullOrBlank()) {
                val type = object : TypeToken<List<ProgrammeResponse>>() {}.type
                val cached: List<ProgrammeResponse> = gson.fromJson(json, type)
                // An empty cached list leaves isLoading true, so the spinner shows until loadEpg
                // finishes.
                if (cached.isNotEmpty()) {
                    _programmes.value = cached
                    _isLoading.value = false
                    Log.d(TAG, "Loaded ${cached.size} cached EPG programmes")
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to load EPG cache", e)
        }
        // This runs even without a cache; with no saved time the age is 0, which isStale treats as
        // fresh.
        updateFetchAge()
    }

    /** Persist EPG programmes so they're available on next launch. */
    private fun saveProgrammesToCache(programmes: List<ProgrammeResponse>) {
        try {
            val json = gson.toJson(programmes)
            prefs.edit()
                .putString(PREF_EPG_PROGRAMMES, json)
                .putLong(PREF_EPG_FETCH_TIME, System.currentTimeMillis())
                .apply()
        } catch (e: Exception) {
            Log.w(TAG, "Failed to save EPG cache", e)
        }
    }

    /** Update the UI-visible age from the last saved fetch timestamp. */
    private fun updateFetchAge() {
        val lastFetch = prefs.getLong(PREF_EPG_FETCH_TIME, 0L)
        // A save at 1,000,000 read at 1,900,000 gives 900,000 ms, exactly the 15-minute threshold,
        // which isStale does not yet count as stale.
        _lastFetchAgeMs.value = if (lastFetch > 0) System.currentTimeMillis() - lastFetch else 0L
    }

    /** Whether the cached EPG is older than the stale threshold. */
    fun isStale(): Boolean = _lastFetchAgeMs.value > STALE_THRESHOLD_MS
}
