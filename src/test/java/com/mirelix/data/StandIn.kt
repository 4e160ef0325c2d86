package com.mirelix.data

import android.content.SharedPreferences
import com.mirelix.data.api.AuthInterceptor
import com.mirelix.data.api.MireLixApi
import com.mirelix.di.AppModule
import com.mirelix.di.NetworkModule
import com.mirelix.stubs.StandInServer

/** The server stand-in, fed the test catalogue; it points mirelix.apiBaseUrl at itself. */
fun startStandIn() = StandInServer(StandInServer::class.java.getResource("/stand-in-catalogue.json")!!.readText()).start()

/** The app's own network stack, built the way Hilt builds it. */
fun appApi(prefs: SharedPreferences): MireLixApi = with(NetworkModule) {
    provideMireLixApi(provideRetrofit(provideOkHttpClient(AuthInterceptor(prefs)), AppModule.provideApiBaseUrl()))
}
