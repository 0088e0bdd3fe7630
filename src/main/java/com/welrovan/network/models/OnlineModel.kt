/*
 * Maps one element of the array from OnlineApiService.getOnline: a server's id, name, integer
 * player counts, bonus, port and IP address, a status flag, player counts split into mobile and
 * pc, and a connect_cam string list. All fields are private and nullable, so Gson fills them by
 * reflection and any absent key stays null.
 */
package com.welrovan.network.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OnlineModel {
    @SerializedName("serverid")
    @Expose
    private val serverid: Int? = null

    @SerializedName("name")
    @Expose
    private val name: String? = null

    @SerializedName("players")
    @Expose
    private val players: Int? = null

    @SerializedName("max_players")
    @Expose
    private val maxPlayers: Int? = null

    @SerializedName("bonus")
    @Expose
    private val bonus: Int? = null

    @SerializedName("port")
    @Expose
    private val port: Int? = null

    @SerializedName("ip_address")
    @Expose
    private val ipAddress: String? = null

    @SerializedName("new_status")
    @Expose
    private val newStatus: Boolean? = null

    @SerializedName("mobile_players")
    @Expose
    private val mobilePlayers: Int? = null

    @SerializedName("pc_players")
    @Expose
    private val pcPlayers: Int? = null

    @SerializedName("connect_cam")
    @Expose
    private val connect_cam: List<String>? = null
}
