/*
 * Declares the app's HTTP API as one Retrofit interface, in which every method is a suspend call
 * that returns a retrofit2 Response. A non-2xx status therefore comes back as a Response whose
 * isSuccessful is false instead of being thrown, so callers must check the status before reading
 * body(). Most payloads sit inside the generic ApiResponse envelope, but some endpoints (geo, epg,
 * auth, subscriptions, support config, VOD list, checkout) return their own types directly. Paths
 * begin with a slash, so Retrofit resolves them from the root of the base URL's host rather than
 * appending them to any path the base URL carries.
 */
package com.mirelix.data.api

import com.mirelix.data.api.models.AccountMeResponse
import com.mirelix.data.api.models.AddCustomChannelRequest
import com.mirelix.data.api.models.AddFavouriteRequest
import com.mirelix.data.api.models.AddWatchLaterRequest
import com.mirelix.data.api.models.ApiResponse
import com.mirelix.data.api.models.AppVersionResponse
import com.mirelix.data.api.models.AuthResponse
import com.mirelix.data.api.models.ChannelResponse
import com.mirelix.data.api.models.CheckoutSessionResponse
import com.mirelix.data.api.models.ClientErrorBatchRequest
import com.mirelix.data.api.models.CreateProfileRequest
import com.mirelix.data.api.models.CurrentSubscriptionResponse
import com.mirelix.data.api.models.DeviceRegistrationResponse
import com.mirelix.data.api.models.EpgResponse
import com.mirelix.data.api.models.FavouriteResponse
import com.mirelix.data.api.models.GeneratePairingCodeRequest
import com.mirelix.data.api.models.GeoResponse
import com.mirelix.data.api.models.LinkDeviceRequest
import com.mirelix.data.api.models.LoginAccountRequest
import com.mirelix.data.api.models.PairedDeviceData
import com.mirelix.data.api.models.PairingCodeData
import com.mirelix.data.api.models.PairingStatusData
import com.mirelix.data.api.models.PlansListResponse
import com.mirelix.data.api.models.ProfileResponse
import com.mirelix.data.api.models.ProgrammeResponse
import com.mirelix.data.api.models.RegisterAccountRequest
import com.mirelix.data.api.models.RegisterDeviceRequest
import com.mirelix.data.api.models.ReminderIdResponse
import com.mirelix.data.api.models.ReminderResponse
import com.mirelix.data.api.models.RemoteCommandData
import com.mirelix.data.api.models.SearchResultResponse
import com.mirelix.data.api.models.SendCommandData
import com.mirelix.data.api.models.SendRemoteCommandRequest
import com.mirelix.data.api.models.SetReminderRequest
import com.mirelix.data.api.models.SupportConfigResponse
import com.mirelix.data.api.models.TrialStartResponse
import com.mirelix.data.api.models.UpdateProfileRequest
import com.mirelix.data.api.models.VerifyPairingCodeData
import com.mirelix.data.api.models.VerifyPairingCodeRequest
import com.mirelix.data.api.models.VodListResponse
import com.mirelix.data.api.models.VodResponse
import com.mirelix.data.api.models.WatchHistoryRequest
import com.mirelix.data.api.models.WatchLaterIdResponse
import com.mirelix.data.api.models.WatchLaterResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Kotlin default argument values on these methods are filled in by the caller's compiled code, so
 * Retrofit always receives a concrete value, such as limit 20, unless a caller passes another.
 */
interface MireLixApi {

    // ── Device ────────────────────────────────────────────────────────────────
    @POST("/api/devices/register")
    suspend fun registerDevice(@Body body: RegisterDeviceRequest): Response<DeviceRegistrationResponse>

    /**
     * Takes no input, so anything the server uses to work out location has to come from the
     * request itself rather than from an argument.
     */
    @GET("/api/geo")
    suspend fun getGeo(): Response<GeoResponse>

    // ── Channels ──────────────────────────────────────────────────────────────
    @GET("/api/channels")
    suspend fun getChannels(): Response<ApiResponse<List<ChannelResponse>>>

    /**
     * Both channel list calls decode into the same List<ChannelResponse> envelope, so any
     * difference between them lies only in which fields the server fills in.
     */
    @GET("/api/channels/full")
    suspend fun getChannelsFull(): Response<ApiResponse<List<ChannelResponse>>>

    @GET("/api/channels/{id}")
    suspend fun getChannel(@Path("id") id: String): Response<ApiResponse<ChannelResponse>>

    /**
     * When date is null, Retrofit leaves the query parameter out entirely rather than sending an
     * empty value.
     */
    @GET("/api/channels/{id}/schedule")
    suspend fun getChannelSchedule(
        @Path("id") id: String,
        @Query("date") date: String? = null
    ): Response<ApiResponse<List<ProgrammeResponse>>>

    // ── EPG ───────────────────────────────────────────────────────────────────
    @GET("/api/epg/now")
    suspend fun getEpgNow(): Response<ApiResponse<List<ProgrammeResponse>>>

    /**
     * Unlike getEpgNow, this result is not wrapped in ApiResponse, so it is decoded with
     * EpgResponse's own field layout.
     */
    @GET("/api/epg")
    suspend fun getEpg(): Response<EpgResponse>

    // ── Profiles ──────────────────────────────────────────────────────────────
    @GET("/api/profiles/{deviceId}")
    suspend fun getProfiles(@Path("deviceId") deviceId: String): Response<ApiResponse<List<ProfileResponse>>>

    /**
     * Profiles are listed per device through getProfiles but created without a path id, so any
     * owner has to travel in the CreateProfileRequest body.
     */
    @POST("/api/profiles")
    suspend fun createProfile(@Body body: CreateProfileRequest): Response<ApiResponse<ProfileResponse>>

    /**
     * PUT to the profile's id, with the changed fields carried in UpdateProfileRequest.
     */
    @PUT("/api/profiles/{id}")
    suspend fun updateProfile(
        @Path("id") id: String,
        @Body body: UpdateProfileRequest
    ): Response<ApiResponse<ProfileResponse>>

    /**
     * This delete is typed to return the ApiResponse envelope, while the other deletes here use a
     * bare Response<Unit>.
     */
    @DELETE("/api/profiles/{id}")
    suspend fun deleteProfile(@Path("id") id: String): Response<ApiResponse<Unit>>

    // ── Favourites ────────────────────────────────────────────────────────────
    @GET("/api/profiles/{id}/favourites")
    suspend fun getFavourites(@Path("id") profileId: String): Response<ApiResponse<List<FavouriteResponse>>>

    /**
     * The path placeholder is named id but is filled from profileId, so favourites are scoped to a
     * profile and not to a device.
     */
    @POST("/api/profiles/{id}/favourites")
    suspend fun addFavourite(
        @Path("id") profileId: String,
        @Body body: AddFavouriteRequest
    ): Response<ApiResponse<FavouriteResponse>>

    /**
     * Needs two path values, and the second is the channel id, so a favourite is removed by
     * channel and not by a separate favourite id.
     */
    @DELETE("/api/profiles/{id}/favourites/{ch}")
    suspend fun removeFavourite(
        @Path("id") profileId: String,
        @Path("ch") channelId: String
    ): Response<Unit>

    // ── Watch Later ───────────────────────────────────────────────────────────
    @GET("/api/profiles/{id}/watch-later")
    suspend fun getWatchLater(@Path("id") profileId: String): Response<ApiResponse<List<WatchLaterResponse>>>

    /**
     * The server returns a WatchLaterIdResponse, and removeFromWatchLater addresses entries by a
     * watchLaterId path value rather than by content id.
     */
    @POST("/api/profiles/{id}/watch-later")
    suspend fun addToWatchLater(
        @Path("id") profileId: String,
        @Body body: AddWatchLaterRequest
    ): Response<ApiResponse<WatchLaterIdResponse>>

    /**
     * Both values are path segments, for example profile p1 and entry w9 give
     * /api/profiles/p1/watch-later/w9.
     */
    @DELETE("/api/profiles/{id}/watch-later/{watchLaterId}")
    suspend fun removeFromWatchLater(
        @Path("id") profileId: String,
        @Path("watchLaterId") watchLaterId: String
    ): Response<Unit>

    // ── Reminders ─────────────────────────────────────────────────────────────
    @GET("/api/reminders/{profileId}")
    suspend fun getReminders(@Path("profileId") profileId: String): Response<ApiResponse<List<ReminderResponse>>>

    /**
     * The reminder's profile is not in the path, so it has to be carried in SetReminderRequest.
     */
    @POST("/api/reminders")
    suspend fun setReminder(@Body body: SetReminderRequest): Response<ApiResponse<ReminderIdResponse>>

    /**
     * Reminders are cancelled by their own id alone, with no profile in the URL.
     */
    @DELETE("/api/reminders/{id}")
    suspend fun cancelReminder(@Path("id") id: String): Response<Unit>

    // ── History ───────────────────────────────────────────────────────────────
    @POST("/api/profiles/{id}/history")
    suspend fun logWatchHistory(
        @Path("id") profileId: String,
        @Body body: WatchHistoryRequest
    ): Response<Unit>

    // ── Events / reports ──────────────────────────────────────────────────────
    @POST("/api/events")
    suspend fun trackEvent(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<Map<String, Any>>

    /**
     * A plain string map gives no compile-time check on key names, so callers must match the field
     * names the server expects.
     */
    @POST("/api/content-reports")
    suspend fun reportContent(@Body body: Map<String, String>): Response<Unit>

    /**
     * Sends many client errors in one request, batched in ClientErrorBatchRequest.
     */
    @POST("/api/client-errors")
    suspend fun reportErrors(@Body body: ClientErrorBatchRequest): Response<Unit>

    /**
     * The Int goes into the query string, for example 42 gives ?current_version_code=42.
     */
    @GET("/api/app/version")
    suspend fun getAppVersion(@Query("current_version_code") currentVersionCode: Int): Response<ApiResponse<AppVersionResponse>>

    // ── Remote ────────────────────────────────────────────────────────────────
    @POST("/api/remote/command")
    suspend fun sendRemoteCommand(@Body body: SendRemoteCommandRequest): Response<ApiResponse<SendCommandData>>

    /**
     * The device is chosen by the device_id query value, not by a path segment.
     */
    @GET("/api/remote/commands")
    suspend fun getRemoteCommands(@Query("device_id") deviceId: String): Response<ApiResponse<List<RemoteCommandData>>>

    // ── Pairing ───────────────────────────────────────────────────────────────
    @POST("/api/pairing/code")
    suspend fun generatePairingCode(@Body body: GeneratePairingCodeRequest): Response<ApiResponse<PairingCodeData>>

    /**
     * Pairing is split across three calls: generatePairingCode creates a code, this call verifies
     * it, and getPairingStatus reports the state for a device_id.
     */
    @POST("/api/pairing/verify")
    suspend fun verifyPairingCode(@Body body: VerifyPairingCodeRequest): Response<ApiResponse<VerifyPairingCodeData>>

    /**
     * Queried by device_id, while getPairedDevices below is queried by phone_device_id.
     */
    @GET("/api/pairing/status")
    suspend fun getPairingStatus(@Query("device_id") deviceId: String): Response<ApiResponse<PairingStatusData>>

    /**
     * Lists the devices paired with the phone whose id is passed as phone_device_id.
     */
    @GET("/api/pairing/devices")
    suspend fun getPairedDevices(@Query("phone_device_id") phoneDeviceId: String): Response<ApiResponse<List<PairedDeviceData>>>

    // ── Auth ──────────────────────────────────────────────────────────────────
    @POST("/api/auth/register")
    suspend fun register(@Body body: RegisterAccountRequest): Response<AuthResponse>

    /**
     * Returns the same AuthResponse type as register, so one code path can read either result.
     */
    @POST("/api/auth/login")
    suspend fun login(@Body body: LoginAccountRequest): Response<AuthResponse>

    /**
     * No argument names the account, so the server can only identify it from what is attached to
     * the request itself.
     */
    @GET("/api/auth/me")
    suspend fun getMe(): Response<AccountMeResponse>

    /**
     * Only the status matters, because the body is typed as Unit.
     */
    @POST("/api/auth/link-device")
    suspend fun linkDevice(@Body body: LinkDeviceRequest): Response<Unit>

    // ── Custom Channels ───────────────────────────────────────────────────────
    @POST("/api/channels/custom")
    suspend fun addCustomChannel(@Body body: AddCustomChannelRequest): Response<ApiResponse<ChannelResponse>>

    /**
     * Custom channels are deleted through their own route and not through the plain channel routes
     * above.
     */
    @DELETE("/api/channels/custom/{id}")
    suspend fun deleteCustomChannel(@Path("id") id: String): Response<Unit>

    // ── Support / config ──────────────────────────────────────────────────────
    @GET("/api/config/support")
    suspend fun getSupportConfig(): Response<SupportConfigResponse>

    /**
     * Feedback fields travel as a free-form string map, so the same key-name rule as reportContent
     * applies.
     */
    @POST("/api/feedback")
    suspend fun submitFeedback(@Body body: Map<String, String>): Response<Unit>

    // ── Subscriptions ─────────────────────────────────────────────────────────
    @POST("/api/auth/start-trial")
    suspend fun startFreeTrial(): Response<TrialStartResponse>

    /**
     * Returned without the ApiResponse envelope, like the other subscription calls.
     */
    @GET("/api/subscriptions/current")
    suspend fun getCurrentSubscription(): Response<CurrentSubscriptionResponse>

    /**
     * Plans come back as a PlansListResponse rather than an ApiResponse list.
     */
    @GET("/api/subscriptions/plans")
    suspend fun getPlans(): Response<PlansListResponse>

    // ── Channel lookup ────────────────────────────────────────────────────────
    @GET("/api/channels/by-number/{num}")
    suspend fun getChannelByNumber(@Path("num") num: Int): Response<ApiResponse<ChannelResponse>>

    // ── VOD ───────────────────────────────────────────────────────────────────
    @GET("/api/vod")
    suspend fun getVodContent(
        @Query("type") type: String? = null,
        @Query("genre") genre: String? = null,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20
    ): Response<VodListResponse>

    /**
     * Fetches a single VOD item by id, wrapped in the ApiResponse envelope.
     */
    @GET("/api/vod/{id}")
    suspend fun getVodDetail(@Path("id") id: String): Response<ApiResponse<VodResponse>>

    /**
     * The query is required, and limit is 20 when the caller leaves it out.
     */
    @GET("/api/vod/search")
    suspend fun searchVod(
        @Query("q") query: String,
        @Query("limit") limit: Int = 20
    ): Response<ApiResponse<List<VodResponse>>>

    // ── Search ────────────────────────────────────────────────────────────────
    @GET("/api/search")
    suspend fun search(
        @Query("q") query: String,
        @Query("type") type: String = "all",
        @Query("limit") limit: Int = 20
    ): Response<ApiResponse<SearchResultResponse>>

    // ── Billing ───────────────────────────────────────────────────────────────
    @POST("/api/checkout/session")
    suspend fun createCheckoutSession(@Body body: Map<String, String>): Response<CheckoutSessionResponse>
}
