package com.mirelix.data

import android.content.Context
import android.content.SharedPreferences
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.mirelix.data.api.AuthInterceptor
import com.mirelix.data.api.MireLixApi
import com.mirelix.data.db.MireLixDatabase
import com.mirelix.di.AppModule
import com.mirelix.di.NetworkModule
import com.mirelix.stubs.StandInServer
import org.junit.After

/** The server stand-in, fed the test catalogue; it points mirelix.apiBaseUrl at itself. */
fun startStandIn() = StandInServer(StandInServer::class.java.getResource("/stand-in-catalogue.json")!!.readText()).start()

/** The app's own network stack, built the way Hilt builds it. */
fun appApi(prefs: SharedPreferences): MireLixApi = with(NetworkModule) {
    provideMireLixApi(provideRetrofit(provideOkHttpClient(AuthInterceptor(prefs)), AppModule.provideApiBaseUrl()))
}

/** Base of the data-job tests: the stand-in, the app's prefs and API client, and an in-memory Room. */
abstract class StandInJobTest {
    protected val context = ApplicationProvider.getApplicationContext<Context>()
    protected val server = startStandIn()
    protected val prefs = AppModule.provideSharedPreferences(context)
    protected val api = appApi(prefs)
    protected val db = Room.inMemoryDatabaseBuilder(context, MireLixDatabase::class.java).build()

    @After
    fun stop() {
        server.stop()
        db.close()
    }
}
