/*
 * Provides app-wide objects through Hilt: one preferences file, one Gson, and the server base URL
 * named apiBaseUrl, which uses a built-in address when the system property is unset.
 */
package com.mirelix.di

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /** The one preferences file that the screens also open by name. */
    @Provides
    @Singleton
    fun provideSharedPreferences(@ApplicationContext context: Context): SharedPreferences =
        context.getSharedPreferences("babatv_prefs", Context.MODE_PRIVATE)

    /**
     * One Gson is shared by every injection point in the singleton component.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    /** The system property mirelix.apiBaseUrl points the app at another server. */
    @Provides
    @Named("apiBaseUrl")
    fun provideApiBaseUrl(): String = System.getProperty("mirelix.apiBaseUrl", "https://api.example/")
}
