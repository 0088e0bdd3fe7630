/*
 * Maps the apk section of an UpdateModel reply; every field is nullable and starts as null, so a
 * missing key leaves it null.
 */
package com.welrovan.network.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApkModel {
    @SerializedName("auto_update")
    @Expose
    val installEnabled: Boolean? = null

    @SerializedName("path")
    @Expose
    val apkPath: String? = null

    /**
     * JSON "version" holds the integer code here, while the text form comes from "str" into the
     * property named version.
     */
    @SerializedName("version")
    @Expose
    val versionCode: Int? = null

    @SerializedName("str")
    @Expose
    val version: String? = null

    @SerializedName("manual_update")
    @Expose
    val helpEnabled: Boolean? = null

    @SerializedName("manual_update_url")
    @Expose
    val helpUrl: String? = null
}
