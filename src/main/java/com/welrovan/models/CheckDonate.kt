/*
 * Holds a donation check result: status, url and message, each optional.
 */
package com.welrovan.models

data class CheckDonate(
    val status: String? = null,
    val url: String? = null,
    val message: String? = null)
