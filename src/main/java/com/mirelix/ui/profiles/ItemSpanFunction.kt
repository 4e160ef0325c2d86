package com.mirelix.ui.profiles

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Extracted from ProfileSwitcherScreen.kt — ProfileSwitcherScreen
internal class ItemSpanFunction(private val span: LazyGridItemSpanScope.(Int, Any) -> GridItemSpan, private val items: List<com.mirelix.data.db.entities.ProfileEntity>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Same pairing as the key function, with the span scope as receiver; out-of-range indices
     * throw.
     */
    override fun invoke(p1: LazyGridItemSpanScope, index: Int) = span(p1, index, items[index])
}
