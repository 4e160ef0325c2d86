package com.mirelix.ui.profiles

// Extracted from ProfileSwitcherScreen.kt — ProfileSwitcherScreen
internal class ItemTypeFunction(private val items: List<com.mirelix.data.db.entities.ProfileEntity>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Evaluated only for its bounds check; an invalid index throws before returning.
        items[index]
        // Null puts every profile item in one shared content type.
        return null
    }
}
