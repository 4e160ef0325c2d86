/*
 * One playlist entry: a name, a stream URL, and an optional group and logo.
 */
package com.mirelix.ui.settings

data class M3UEntry(
    val name: String,
    val url: String,
    val group: String?,
    val logoUrl: String?
)
