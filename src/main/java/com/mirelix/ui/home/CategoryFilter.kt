/*
 * Pairs each filter with a key and a category string; only ALL has a null category.
 */
package com.mirelix.ui.home

enum class CategoryFilter(val key: String, val category: String?) {
    ALL("all", null),
    NEWS("news", "news"),
    ENTERTAINMENT("entertainment", "entertainment"),
    RELIGIOUS("religious", "religious"),
    MUSIC("music", "music")
}
