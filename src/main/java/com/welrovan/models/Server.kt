/*
 * Holds one server's id, name, player counts as text and bonus, and converts to text as just its
 * name.
 */
package com.welrovan.models

data class Server(
    val serverid: Int,
    val name: String,
    val players: String,
    val max_players: String,
    val bonus: Int
) {
    override fun toString(): String {
        return name
    }
}
