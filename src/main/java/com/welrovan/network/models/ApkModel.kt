package com.welrovan.network.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable; Gson leaves a property null when its key is missing from the response.
 */
class ApkModel {
    @SerializedName("auto_update")
    @Expose
    val auto_update: Boolean? = null

    @SerializedName("path")
    @Expose
    val path: String? = null

    @SerializedName("version")
    @Expose
    val version: Int? = null

    @SerializedName("str")
    @Expose
    val str: String? = null

    @SerializedName("manual_update")
    @Expose
    val manual_update: Boolean? = null

    @SerializedName("manual_update_url")
    @Expose
    val manual_update_url: String? = null
}
