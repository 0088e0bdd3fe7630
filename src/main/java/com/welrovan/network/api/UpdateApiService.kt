/*
 * Declares a Retrofit GET of a path supplied by the caller, inserted unescaped, whose JSON body is
 * parsed into one UpdateModel.
 */
package com.welrovan.network.api

import com.welrovan.network.models.UpdateModel

import retrofit2.http.GET
import retrofit2.http.Path

import retrofit2.Call

interface UpdateApiService {
    @GET("{url}")
    fun getUpdate(@Path(value = "url", encoded = true) url: String): Call<UpdateModel>
}
