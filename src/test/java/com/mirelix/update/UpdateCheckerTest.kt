/*
 * Tests UpdateChecker against a MockWebServer through the same Retrofit and OkHttp setup the app
 * builds. It checks that only a higher version code is reported, and that a downloaded APK goes to
 * the installer only when its SHA-256 matches. Replies are queued in the order the calls consume
 * them. After each test, stop shuts the server and empties FileProvider's root cache.
 */
package com.mirelix.update

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.mirelix.data.api.AuthInterceptor
import com.mirelix.data.api.models.AppVersionResponse
import com.mirelix.di.NetworkModule
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = MockWebServer().apply { start() }
    private val checker = UpdateChecker(
        app,
        NetworkModule.provideMireLixApi(NetworkModule.provideRetrofit(
            NetworkModule.provideOkHttpClient(AuthInterceptor(app.getSharedPreferences("babatv_prefs", Context.MODE_PRIVATE))),
            server.url("/").toString()
        ))
    )
    private val apk = ByteArray(200_000) { it.toByte() }

    @After
    fun stop() {
        server.shutdown()
        forgetFileProviderRoots()
    }

    /**
     * A reply in the server's shape where only version and version_code vary. The apk fields are
     * null because the check only compares codes.
     */
    private fun version(code: Int) = MockResponse().setBody(
        """{"data":{"version":"1.$code","version_code":$code,"apk_url":null,"apk_sha256":null,"release_notes":null,""" +
            """"release_notes_bn":null,"min_supported_version":1,"force_update":false}}"""
    )

    private fun update(sha256: String) =
        AppVersionResponse("1.2", 2, server.url("/app.apk").toString(), sha256, null, null, 1, false)

    @Test
    fun findsOnlyANewerVersion() = runBlocking {
        server.enqueue(version(2))
        assertEquals(2, checker.checkForUpdate()!!.versionCode)
        // The check sends the running build's version code, which is 1 in this test.
        assertEquals("/api/app/version?current_version_code=1", server.takeRequest().path)
        server.enqueue(version(1))
        assertNull(checker.checkForUpdate())
        // A server error must give null rather than an exception.
        server.enqueue(MockResponse().setResponseCode(500))
        assertNull(checker.checkForUpdate())
    }

    @Test
    fun installsOnlyAnApkWithTheRightChecksum() = runBlocking {
        val progress = mutableListOf<Float>()
        server.enqueue(MockResponse().setBody(Buffer().write(apk)))
        // A checksum that does not match the body must neither start an install nor leave the file
        // in the cache.
        checker.downloadAndInstall(update("00".repeat(32))) { progress += it }
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(File(app.cacheDir, "updates/update.apk").exists())

        server.enqueue(MockResponse().setBody(Buffer().write(apk)))
        // Formatter treats a negative Byte as unsigned, so for example -1 becomes "ff" and every
        // byte gives exactly two digits.
        val sha256 = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
        // Uppercase hex must still pass, so the checksum comparison ignores case.
        checker.downloadAndInstall(update(sha256.uppercase())) { progress += it }
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install points at the file through the FileProvider content URI, not a file path.
        assertEquals("content://com.mirelix.fileprovider/updates/update.apk", install.data.toString())
        assertEquals(1f, progress.last())
    }
}

/** FileProvider keeps its roots in a static cache, but each Robolectric test has its own data folder. */
fun forgetFileProviderRoots() =
    (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
