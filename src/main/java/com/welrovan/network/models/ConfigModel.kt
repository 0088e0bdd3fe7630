/*
 * Maps the configuration JSON returned by ConfigApiService.getConfig, whose upper-case keys hold
 * strings. Each property is renamed from its key through @SerializedName, so changing a Kotlin
 * name is safe but changing the annotation value breaks parsing. Every field is nullable and
 * starts as null, so a key absent from the reply stays null and readers must check before use.
 */
package com.welrovan.network.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ConfigModel {
    @SerializedName("URL_HOST")
    @Expose
    val urlHost: String? = null

    @SerializedName("URL_UPDATE")
    @Expose
    val urlUpdate: String? = null

    @SerializedName("URL_NEWS")
    @Expose
    val urlNews: String? = null

    @SerializedName("URL_ONLINE_API")
    @Expose
    val urlOnlineApi: String? = null

    @SerializedName("URL_DONATE_API")
    @Expose
    val urlDonateApi: String? = null

    @SerializedName("URL_SITE")
    @Expose
    val urlSite: String? = null

    @SerializedName("URL_SUPPORT")
    @Expose
    val urlSupport: String? = null

    @SerializedName("URL_HELP")
    @Expose
    val urlHelp: String? = null

    @SerializedName("URL_VK")
    @Expose
    val urlVk: String? = null

    @SerializedName("URL_INSTAGRAM")
    @Expose
    val urlInstagram: String? = null

    @SerializedName("URL_TELEGRAM")
    @Expose
    val urlTelegram: String? = null

    @SerializedName("URL_YOUTUBE")
    @Expose
    val urlYoutube: String? = null

    @SerializedName("URL_CONFIG")
    @Expose
    val urlConfig: String? = null
}
