/*
 * Declares a Retrofit GET of a fixed JSON path parsed into ConfigModel; the leading slash resolves
 * it from the base URL's host root.
 */
package com.welrovan.network.api

import com.welrovan.network.models.ConfigModel

import retrofit2.http.GET

import retrofit2.Call

interface ConfigApiService {
    @GET("/api_launcher/finlinefor.json")
    fun getConfig(): Call<ConfigModel>
}
