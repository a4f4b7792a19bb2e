/*
 * Builds the Retrofit VersionApi from an OkHttp client, a Gson converter and a base URL. All
 * providers here are unscoped, so each request for VersionApi creates a new client and Retrofit
 * instance.
 */
package io.wellanor.modulo.di.module

import com.squareup.okhttp.OkHttpClient

import dagger.Module
import dagger.Provides

import io.wellanor.modulo.network.VersionApi

import retrofit.GsonConverterFactory
import retrofit.Retrofit

@Module
class NetworkModule {

    @Provides
    fun provideHttpClient(): OkHttpClient {
        return OkHttpClient()
    }

    @Provides
    fun provideGsonConverterFactory(): GsonConverterFactory {
        return GsonConverterFactory.create()
    }

    @Provides
    fun provideVersionApi(
            baseUrl: String,
            client: OkHttpClient,
            converter: GsonConverterFactory
    ): VersionApi {
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(converter)
                .client(client)
                .build()
                .create(VersionApi::class.java)
    }

    /**
     * Reads a JVM system property and falls back to the default when it is unset. The String
     * binding has no qualifier, so it serves any plain String injection in the graph.
     */
    @Provides
    fun provideBaseUrl(): String {
        return System.getProperty("wellanor.versionUrl", "https://www.app-host.example")
    }

}
