/*
 * Maps the reply of UpdateApiService.getUpdate: nested apk and cache sections plus lists of files
 * and messages, each null when absent.
 */
package com.welrovan.network.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateModel {
    @SerializedName("apk")
    @Expose
    val apk: ApkModel? = null

    @SerializedName("cache")
    @Expose
    val cache: CacheModel? = null

    @SerializedName("files")
    @Expose
    val files: List<FileModel>? = null

    @SerializedName("msgs")
    @Expose
    val msgs: List<MsgModel>? = null
}
