package com.mirelix.ui.profiles

// Extracted from ProfileSwitcherScreen.kt — ProfileSwitcherScreen
internal class ItemKeyFunction(private val key: (Int, Any) -> Any, private val items: List<com.mirelix.data.db.entities.ProfileEntity>) : (Int) -> Any {
    /**
     * Passes the index and its item to key; an index outside items throws.
     */
    override fun invoke(index: Int) = key(index, items[index])
}
