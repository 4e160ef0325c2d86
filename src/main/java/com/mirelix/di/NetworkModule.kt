/*
 * Builds the HTTP stack used to reach the backend. One OkHttpClient carries the auth and logging
 * interceptors, a Retrofit instance on that client is rooted at the injected apiBaseUrl, and the
 * MireLixApi proxy is created from that Retrofit instance. Each provider depends on the one before
 * it, so Hilt builds them in the order client, Retrofit, API, once per singleton component.
 */
package com.mirelix.di

import com.mirelix.data.api.AuthInterceptor
import com.mirelix.data.api.MireLixApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides
    @Singleton
    fun provideOkHttpClient(authInterceptor: AuthInterceptor): OkHttpClient {
        val logging = HttpLoggingInterceptor().apply {
            // BASIC logs only the request line and the response status, size and duration, not
            // headers or bodies.
            level = HttpLoggingInterceptor.Level.BASIC
        }
        // Application interceptors run in the order they are added, so AuthInterceptor can change
        // the request before the logger records it. A connect that takes over 3 seconds, or a read
        // or write that stalls for 5 seconds, fails the call with an IOException.
        return OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .addInterceptor(logging)
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .build()
    }

    @Provides
    @Singleton
    fun provideRetrofit(
        okHttpClient: OkHttpClient,
        @Named("apiBaseUrl") baseUrl: String
    ): Retrofit {
        // A base URL whose path does not end in '/' makes baseUrl() throw
        // IllegalArgumentException. Response bodies are decoded with a default Gson instance.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @Provides
    @Singleton
    fun provideMireLixApi(retrofit: Retrofit): MireLixApi {
        // Each call on the returned proxy becomes an HTTP request sent through the client above.
        return retrofit.create(MireLixApi::class.java)
    }
}
