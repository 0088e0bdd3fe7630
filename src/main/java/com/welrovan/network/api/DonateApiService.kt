/*
 * Declares a Retrofit GET to a path supplied by the caller that sends server, nickname, sum and
 * email as query parameters and parses the reply into DonateModel.
 */
package com.welrovan.network.api

import com.welrovan.network.models.DonateModel

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

import retrofit2.Call

interface DonateApiService {
    /**
     * With encoded = true the url value is inserted without escaping, so its slashes stay path
     * separators; a null email is left out of the query string.
     */
    @GET("{url}")
    fun getDonateCheck(
        @Path(value = "url", encoded = true) url: String,
        @Query("server") server: Long,
        @Query("nickname") nickname: String,
        @Query("sum") sum: String,
        @Query("email") email: String?
    ): Call<DonateModel>
}
