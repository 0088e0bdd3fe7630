/*
 * Declares a Retrofit GET whose whole path comes from the caller, inserted unescaped, with a JSON
 * array reply parsed into a list of OnlineModel.
 */
package com.welrovan.network.api

import com.welrovan.network.models.OnlineModel

import retrofit2.http.GET
import retrofit2.http.Path

import retrofit2.Call

interface OnlineApiService {
    @GET("{url}")
    fun getOnline(@Path(value = "url", encoded = true) url: String): Call<List<OnlineModel>>
}
