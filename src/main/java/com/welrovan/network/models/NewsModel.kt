/*
 * Maps one element of the array returned by NewsApiService.getNews, each field null when absent.
 */
package com.welrovan.network.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NewsModel {
    @SerializedName("title")
    @Expose
    val title: String? = null

    /**
     * Kotlin names differ from the JSON keys here: "description" feeds desc and "image_url" feeds
     * image.
     */
    @SerializedName("description")
    @Expose
    val desc: String? = null

    @SerializedName("image_url")
    @Expose
    val image: String? = null

    @SerializedName("button")
    @Expose
    val button: String? = null

    @SerializedName("link")
    @Expose
    val link: String? = null
}
