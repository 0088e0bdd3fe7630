/*
 * Maps a JSON object with path, size and path2 into private nullable fields that Gson fills by
 * reflection.
 */
package com.welrovan.network.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ArchiveModel {
    @SerializedName("path")
    @Expose
    private val path: String? = null

    @SerializedName("size")
    @Expose
    private val size: Long? = null

    @SerializedName("path2")
    @Expose
    private val path2: String? = null
}
