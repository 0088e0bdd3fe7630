/*
 * Maps the DonateApiService reply: status, url and message, each left null when its key is absent.
 */
package com.welrovan.network.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DonateModel {
    @SerializedName("status")
    @Expose
    val status: String? = null

    @SerializedName("url")
    @Expose
    val url: String? = null

    @SerializedName("message")
    @Expose
    val message: String? = null
}
