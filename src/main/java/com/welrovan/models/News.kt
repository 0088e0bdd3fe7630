/*
 * Holds one news item whose fields default to empty strings instead of null.
 */
package com.welrovan.models

data class News(
    val image_url: String = "",
    val title: String = "",
    val description: String = "",
    val button: String = "",
    val link: String = ""
)
