/*
 * Maps one server entry held by OnlineModel_V2 under the keys "1" to "5".
 */
package com.welrovan.network.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ServerModel {
    @SerializedName("serverid")
    @Expose
    val serverid: Int? = null

    @SerializedName("name")
    @Expose
    val name: String? = null

    @SerializedName("players")
    @Expose
    val players: Int? = null

    @SerializedName("max_players")
    @Expose
    val maxPlayers: Int? = null

    @SerializedName("bonus")
    @Expose
    val bonus: Int? = null

    /**
     * True only when all five fields arrived non-null; OnlineModel_V2.isValid rejects the whole
     * reply if this is false for any server.
     */
    val isValid: Boolean
        get() = !(serverid == null || name == null ||
                players == null || maxPlayers == null || bonus == null)
}
