/*
 * Keeps a device's profiles in a local database and mirrors each change to a remote API, going on
 * with local-only work when a call throws. A random device id is made once and stored in shared
 * preferences, along with the active profile id. Reads sync from the API first and then return
 * what the DAO holds. Create, update and delete try the API before writing locally, so the local
 * write happens whether or not the backend accepted it.
 */
package com.mirelix.data.repository

import android.content.SharedPreferences
import android.util.Log
import com.mirelix.data.api.MireLixApi
import com.mirelix.data.api.models.CreateProfileRequest
import com.mirelix.data.api.models.UpdateProfileRequest
import com.mirelix.data.db.dao.ProfileDao
import com.mirelix.data.db.entities.DeviceEntity
import com.mirelix.data.db.entities.ProfileEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProfileRepository @Inject constructor(
    private val profileDao: ProfileDao,
    private val api: MireLixApi,
    private val prefs: SharedPreferences,
) {
    /**
     * Generates a random UUID on the first call and saves it under "device_id", so later calls and
     * app restarts return the same id.
     */
    fun getDeviceId(): String {
        var id = prefs.getString("device_id", null)
        if (id == null) {
            id = UUID.randomUUID().toString()
            prefs.edit().putString("device_id", id).apply()
        }
        return id
    }

    /**
     * Syncs first, then takes only the first emission of the DAO flow, giving a one-time snapshot
     * rather than a live stream; if the sync fails, the cached rows are still returned.
     */
    suspend fun getProfiles(): List<ProfileEntity> {
        try {
            syncProfiles(getDeviceId())
        } catch (e: Exception) {
            Log.w("ProfileRepo", "Initial sync failed: ${e.message}")
        }
        return profileDao.getByDevice(getDeviceId()).first()
    }

    /**
     * The id is stored as given, with no check that a profile with that id exists.
     */
    fun setActiveProfile(profileId: String) {
        prefs.edit().putString("active_profile_id", profileId).apply()
    }

    fun getActiveProfileId(): String? {
        return prefs.getString("active_profile_id", null)
    }

    /**
     * Unlike getProfiles, this performs no sync and returns the live DAO flow, which emits again
     * whenever the device's rows change.
     */
    fun getProfilesForDevice(deviceId: String): Flow<List<ProfileEntity>> =
        profileDao.getByDevice(deviceId)

    suspend fun createProfile(
        deviceId: String,
        name: String,
        nameBn: String,
        avatar: String,
        pin: String?,
        language: String,
        textSize: String,
        highContrast: Boolean,
        defaultSleepMinutes: Int?,
    ): ProfileEntity {
        // On success the profile uses the server's id and fields. An empty body throws inside the
        // same try, so it is caught and handled like a network error, building a profile from the
        // arguments with a new random UUID.
        val profile = try {
            val response = api.createProfile(
                CreateProfileRequest(
                    deviceId = deviceId,
                    name = name,
                    nameBn = nameBn,
                    avatar = avatar,
                    pin = pin,
                    language = language,
                    textSize = textSize,
                    highContrast = highContrast,
                    defaultSleepMinutes = defaultSleepMinutes,
                )
            )
            val apiProfile = response.body()?.data
                ?: throw Exception("Failed to create profile on backend")
            ProfileEntity(
                id = apiProfile.id,
                deviceId = apiProfile.deviceId,
                name = apiProfile.name,
                nameBn = apiProfile.nameBn,
                avatar = apiProfile.avatar,
                pinHash = if (pin != null) "local-$pin" else null,
                language = apiProfile.language,
                textSize = apiProfile.textSize,
                highContrast = apiProfile.highContrast,
                defaultSleepMinutes = apiProfile.defaultSleepMinutes,
            )
        } catch (e: Exception) {
            Log.w("ProfileRepo", "Offline fallback: ${e.message}")
            ProfileEntity(
                id = UUID.randomUUID().toString(), deviceId = deviceId,
                name = name, nameBn = nameBn, avatar = avatar,
                pinHash = if (pin != null) "local-$pin" else null, language = language,
                textSize = textSize, highContrast = highContrast, defaultSleepMinutes = defaultSleepMinutes,
            )
        }
        // The device row is written before the profile row in both branches, so the device entry
        // exists before its profile is inserted.
        profileDao.insertDevice(DeviceEntity(profile.deviceId))
        profileDao.insert(profile)
        return profile
    }

    suspend fun updateProfile(
        profileId: String,
        name: String? = null,
        nameBn: String? = null,
        avatar: String? = null,
        pin: String? = null,
        language: String? = null,
        textSize: String? = null,
        highContrast: Boolean? = null,
        defaultSleepMinutes: Int? = null,
    ) {
        // An API failure is only logged, and the local update still runs.
        try {
            api.updateProfile(
                profileId,
                UpdateProfileRequest(
                    name = name, nameBn = nameBn, avatar = avatar, pin = pin,
                    language = language, textSize = textSize, highContrast = highContrast,
                    defaultSleepMinutes = defaultSleepMinutes,
                )
            )
        } catch (e: Exception) {
            Log.w("ProfileRepo", "Offline fallback: ${e.message}")
        }
        // When no local row has this id, the method returns right after the API call, so the
        // backend may change while nothing changes locally.
        val existing = profileDao.getById(profileId) ?: return
        // Null arguments keep the stored value; for example, updateProfile(id, name = "A") changes
        // only the name. The pin argument goes to the API only, so the local pinHash stays the
        // same.
        profileDao.update(
            existing.copy(
                name = name ?: existing.name, nameBn = nameBn ?: existing.nameBn,
                avatar = avatar ?: existing.avatar, language = language ?: existing.language,
                textSize = textSize ?: existing.textSize, highContrast = highContrast ?: existing.highContrast,
                defaultSleepMinutes = defaultSleepMinutes ?: existing.defaultSleepMinutes,
            )
        )
    }

    suspend fun deleteProfile(profileId: String) {
        try { api.deleteProfile(profileId) } catch (e: Exception) {
            Log.w("ProfileRepo", "Offline fallback: ${e.message}")
        }
        // The local soft delete runs even when the API call failed.
        profileDao.softDelete(profileId)
    }

    suspend fun getProfileById(profileId: String): ProfileEntity? = profileDao.getById(profileId)

    /**
     * Every exception is caught and logged, so callers never see a sync failure. A missing body
     * returns without changing local data, and local profiles absent from the response are left as
     * they are.
     */
    suspend fun syncProfiles(deviceId: String) {
        try {
            val response = api.getProfiles(deviceId)
            val apiProfiles = response.body()?.data ?: return
            val remoteProfiles = apiProfiles.map {
                // Profiles from the backend carry no PIN, so the one stored on this device is kept.
                ProfileEntity(
                    id = it.id, deviceId = it.deviceId, name = it.name, nameBn = it.nameBn,
                    avatar = it.avatar, pinHash = profileDao.getById(it.id)?.pinHash, language = it.language, textSize = it.textSize,
                    highContrast = it.highContrast, defaultSleepMinutes = it.defaultSleepMinutes,
                )
            }
            // Each profile's device row is inserted before the profile is upserted.
            for (profile in remoteProfiles) {
                profileDao.insertDevice(DeviceEntity(profile.deviceId))
                profileDao.upsert(profile)
            }
        } catch (e: Exception) {
            Log.w("ProfileRepo", "Offline fallback: ${e.message}")
        }
    }
}
