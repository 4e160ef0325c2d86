/*
 * Release metadata parsed from JSON: version name and integer code, an optional APK link with its
 * SHA-256 digest, two optional release-note texts, a minimum supported version and a force-update
 * flag.
 */
package com.mirelix.data.api.models

import com.google.gson.annotations.SerializedName

data class AppVersionResponse(
    val version: String,
    @SerializedName("version_code")           val versionCode: Int,
    @SerializedName("apk_url")                val apkUrl: String?,
    @SerializedName("apk_sha256")             val apkSha256: String?,
    @SerializedName("release_notes")          val releaseNotes: String?,
    @SerializedName("release_notes_bn")       val releaseNotesBn: String?,
    @SerializedName("min_supported_version")  val minSupportedVersion: Int,
    @SerializedName("force_update")           val forceUpdate: Boolean,
)
