/*
 * Maps one entry of the update files list: a path, a name and a size read as Long.
 */
package com.welrovan.network.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FileModel {
    @SerializedName("path")
    @Expose
    val path: String? = null

    @SerializedName("name")
    @Expose
    val name: String? = null

    @SerializedName("size")
    @Expose
    val size: Long? = null
}
