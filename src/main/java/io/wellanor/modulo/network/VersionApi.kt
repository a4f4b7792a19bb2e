/*
 * Retrofit endpoint that fetches VersionSupportResponse from a fixed JSON path; callers run the
 * returned Call.
 */
package io.wellanor.modulo.network

import io.wellanor.modulo.model.VersionSupportResponse

import retrofit.Call
import retrofit.http.GET

interface VersionApi {
    @GET("/api/v1/android.json")
    fun getVersionSupport(): Call<VersionSupportResponse>
}
