/*
 * Maps one entry of the update msgs list: a minimum and maximum version, title, text, numeric id
 * and an optional button.
 */
package com.welrovan.network.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MsgModel {
    @SerializedName("min_version")
    @Expose
    val minVersion: Int? = null

    @SerializedName("max_version")
    @Expose
    val maxVersion: Int? = null

    @SerializedName("text")
    @Expose
    val text: String? = null

    @SerializedName("title")
    @Expose
    val title: String? = null

    @SerializedName("id")
    @Expose
    val id: Int? = null

    @SerializedName("button")
    @Expose
    val button: String? = null

    /**
     * Filled from the JSON key "button_url"; it stays null when the message carries no such key.
     */
    @SerializedName("button_url")
    @Expose
    val buttonUrl: String? = null
}
