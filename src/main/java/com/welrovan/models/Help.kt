/*
 * Holds one help entry: title, description, button label and target url.
 */
package com.welrovan.models

data class Help(
    val title: String? = null,
    val desc: String? = null,
    val button: String? = null,
    val url: String? = null
)
