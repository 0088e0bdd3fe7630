/*
 * Maps the single object from OnlineApiService_V2: a version, today's player total and five
 * servers stored under the JSON keys "1" to "5". getServer turns a zero-based position into one of
 * those fields, and isValid walks every position to decide whether the reply is complete.
 */
package com.welrovan.network.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OnlineModel_V2 {
    @SerializedName("version")
    @Expose
    private val version: Long? = null

    @SerializedName("players_today")
    @Expose
    val playersToday: Long? = null

    @SerializedName("1")
    @Expose
    private val server_1: ServerModel? = null

    @SerializedName("2")
    @Expose
    private val server_2: ServerModel? = null

    @SerializedName("3")
    @Expose
    private val server_3: ServerModel? = null

    @SerializedName("4")
    @Expose
    private val server_4: ServerModel? = null

    @SerializedName("5")
    @Expose
    private val server_5: ServerModel? = null

    val isValid: Boolean
        get() {
            // Valid only if version, playersToday and all MAX_SERVERS servers are present and each
            // passes ServerModel.isValid; one missing server or field rejects the whole reply.
            if (version == null) return false
            if (playersToday == null) return false
            for (i in 0 until MAX_SERVERS) {
                val server = getServer(i)
                if (server == null || !server.isValid) {
                    return false
                }
            }
            return true
        }

    /**
     * Position is zero-based: 0 returns key "1", 4 returns key "5", and any other value, such as 5
     * or -1, returns null.
     */
    fun getServer(position: Int): ServerModel? {
        return when (position) {
            0 -> server_1
            1 -> server_2
            2 -> server_3
            3 -> server_4
            4 -> server_5
            else -> null
        }
    }

    companion object {
        /**
         * Must equal the number of server fields; a larger value makes isValid always false
         * because getServer returns null past 4.
         */
        const val MAX_SERVERS = 5
    }
}
