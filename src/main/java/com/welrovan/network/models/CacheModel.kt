/*
 * Maps the cache section of an update reply: a size and, from the JSON key "archive", a list of
 * strings.
 */
package com.welrovan.network.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CacheModel {
    @SerializedName("size")
    @Expose
    val size: Long? = null

    @SerializedName("archive")
    @Expose
    val fileList: List<String>? = null
}
