/*
 * Adapts a two-argument key function into an index-only lookup by pairing each index with its item
 * from items.
 */
package com.mirelix.ui.vod

class RelatedVodItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {

    /**
     * Throws IndexOutOfBoundsException when index is outside items.
     */
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
