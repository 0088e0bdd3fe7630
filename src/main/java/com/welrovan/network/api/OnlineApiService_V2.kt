/*
 * Unlike OnlineApiService, the reply from the unescaped path supplied by the caller is parsed as
 * one OnlineModel_V2 object, not an array.
 */
package com.welrovan.network.api

import com.welrovan.network.models.OnlineModel_V2

import retrofit2.http.GET
import retrofit2.http.Path

import retrofit2.Call

interface OnlineApiService_V2 {
    @GET("{url}")
    fun getOnline(@Path(value = "url", encoded = true) url: String): Call<OnlineModel_V2>
}
