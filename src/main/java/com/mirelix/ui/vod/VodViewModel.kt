/*
 * Loads a paged, filterable video-on-demand catalogue from the API into uiState, and separately
 * loads one item's detail and related titles into detailState. The list path runs through
 * loadContent: init calls it once, selectType and selectGenre restart it at page 1, and loadMore
 * asks for the next page, which is appended to the list. The single loadJob is shared by all list
 * loads, so at most one runs at a time and a newer request cancels an older one. Detail loads and
 * Watch Later requests run in their own coroutines and never touch loadJob.
 */
package com.mirelix.ui.vod

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirelix.data.api.MireLixApi
import com.mirelix.data.api.models.AddWatchLaterRequest
import com.mirelix.data.api.models.VodResponse
import com.mirelix.data.repository.ProfileRepository
import com.mirelix.player.MireLixPlayer
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * MireLix - VOD + Catch-Up ViewModel
 */

@HiltViewModel
class VodViewModel @Inject constructor(
    private val api: MireLixApi,
    private val profileRepository: ProfileRepository,
    val mireLixPlayer: MireLixPlayer
) : ViewModel() {

    /**
     * isLoading is true only while page 1 loads. hasMore is true when the current page is lower
     * than totalPages.
     */
    data class UiState(
        val isLoading: Boolean = true,
        val items: List<VodResponse> = emptyList(),
        val selectedType: VodType = VodType.ALL,
        val selectedGenre: String? = null,
        val currentPage: Int = 1,
        val totalPages: Int = 1,
        val hasMore: Boolean = false,
        val error: String? = null
    )

    /**
     * value is the type filter sent to the API. The empty value of ALL is turned into null in
     * loadContent, so no type filter is passed.
     */
    enum class VodType(val value: String, val label: String, val labelBn: String) {
        ALL("", "All", "সব"),
        CATCH_UP("catch_up", "Catch Up", "ক্যাচ আপ"),
        MOVIE("movie", "Movies", "সিনেমা"),
        SERIES("series", "Series", "সিরিজ"),
        CLIP("clip", "Clips", "ক্লিপ")
    }

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * Each loadDetail call replaces this state wholesale, so the item and related titles from a
     * previous detail never show under a new one.
     */
    data class DetailState(
        val isLoading: Boolean = true,
        val item: VodResponse? = null,
        val relatedItems: List<VodResponse> = emptyList(),
        val error: String? = null
    )

    private val _detailState = MutableStateFlow(DetailState())
    val detailState: StateFlow<DetailState> = _detailState.asStateFlow()

    // Available genres (populated from response)
    private val _genres = MutableStateFlow<List<String>>(emptyList())
    val genres: StateFlow<List<String>> = _genres.asStateFlow()

    // Watch Later added confirmation
    private val _watchLaterAdded = MutableStateFlow(false)
    val watchLaterAdded: StateFlow<Boolean> = _watchLaterAdded.asStateFlow()

    /** Also guards later pages, which keep isLoading false so the grid stays shown. */
    private var loadJob: Job? = null

    init {
        loadContent()
    }

    /**
     * The defaults come from the current state, so a call that sets only page keeps the active
     * type and genre. This is how loadMore fetches the next page of the same filter.
     */
    fun loadContent(
        type: VodType = _uiState.value.selectedType,
        genre: String? = _uiState.value.selectedGenre,
        page: Int = 1
    ) {
        // A new filter replaces a load still in flight, so its late answer never lands.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The filters are written before the request returns, so the UI shows the new
            // selection at once. Later pages leave isLoading false so the existing grid is not
            // hidden.
            _uiState.value = _uiState.value.copy(
                isLoading = page == 1, selectedType = type, selectedGenre = genre, error = null
            )
            try {
                val response = api.getVodContent(
                    type = type.value.ifEmpty { null },
                    genre = genre, page = page, limit = 20
                )
                if (response.isSuccessful) {
                    val paged = response.body()
                    val items = paged?.data ?: emptyList()
                    val meta = paged?.meta

                    // Page 1 replaces the list and later pages append to it. For example, if meta
                    // reports page 2 of 5, hasMore is true, and page 5 of 5 gives false. With no
                    // meta, totalPages falls back to 1, so hasMore is false.
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        items = if (page == 1) items else _uiState.value.items + items,
                        currentPage = meta?.page ?: page,
                        totalPages = meta?.totalPages ?: 1,
                        hasMore = (meta?.page ?: page) < (meta?.totalPages ?: 1)
                    )

                    // Extract unique genres
                    if (page == 1) {
                        // Genres are taken only from the first page, so genres that appear only on
                        // later pages are never added to the list.
                        _genres.value = items.mapNotNull { it.genre }.distinct().sorted()
                    }
                } else {
                    _uiState.value = _uiState.value.copy(isLoading = false, error = "Failed to load content")
                }
            } catch (e: Exception) {
                // The exception is rethrown so that a load cancelled by a newer filter does not
                // write an error into the state.
                if (e is CancellationException) throw e
                _uiState.value = _uiState.value.copy(isLoading = false, error = e.message ?: "Network error")
            }
        }
    }

    fun loadMore() {
        // The isActive check stops a second request for the same next page while a later-page load
        // is still running, because isLoading stays false during such loads.
        if (_uiState.value.hasMore && !_uiState.value.isLoading && loadJob?.isActive != true) {
            loadContent(page = _uiState.value.currentPage + 1)
        }
    }

    fun selectType(type: VodType) {
        if (type != _uiState.value.selectedType) {
            // Changing the type clears the genre, so the old genre filter is not carried over to a
            // different type.
            loadContent(type = type, genre = null, page = 1)
        }
    }

    fun selectGenre(genre: String?) {
        if (genre != _uiState.value.selectedGenre) {
            loadContent(genre = genre, page = 1)
        }
    }

    /** Add a VOD item to Watch Later list */
    fun addToWatchLater(vodId: String) {
        viewModelScope.launch {
            try {
                // With no active profile the call ends silently, and the flag is not set.
                val profileId = profileRepository.getActiveProfileId() ?: return@launch
                val response = api.addToWatchLater(
                    profileId,
                    AddWatchLaterRequest(vodId)
                )
                if (response.isSuccessful) {
                    // The flag stays true until resetWatchLaterState is called, so the
                    // confirmation is shown once and must then be cleared by the caller.
                    _watchLaterAdded.value = true
                }
            } catch (e: Exception) {
                Log.w("VodVM", "Operation failed: ${e.message}")
            }
        }
    }

    fun resetWatchLaterState() { _watchLaterAdded.value = false }

    fun loadDetail(vodId: String) {
        viewModelScope.launch {
            _detailState.value = DetailState(isLoading = true)
            try {
                val response = api.getVodDetail(vodId)
                if (response.isSuccessful) {
                    val item = response.body()?.data
                    _detailState.value = DetailState(isLoading = false, item = item)

                    // Load related items by same genre
                    if (item?.genre != null) {
                        // This inner try means a failure while loading related titles leaves the
                        // loaded item on screen instead of turning the detail into an error.
                        try {
                            val relatedResp = api.getVodContent(genre = item.genre, limit = 10)
                            if (relatedResp.isSuccessful) {
                                // The current item is removed from the results. For example, if 10
                                // titles come back and one of them is this item, 9 remain and 8
                                // are kept.
                                val relatedItems = relatedResp.body()?.data
                                    ?.filter { it.id != vodId }
                                    ?.take(8) ?: emptyList()
                                _detailState.value = _detailState.value.copy(relatedItems = relatedItems)
                            }
                        } catch (e: Exception) {
                            Log.w("VodVM", "Operation failed: ${e.message}")
                        }
                    }
                } else {
                    _detailState.value = DetailState(isLoading = false, error = "Content not found")
                }
            } catch (e: Exception) {
                _detailState.value = DetailState(isLoading = false, error = e.message ?: "Network error")
            }
        }
    }
}
