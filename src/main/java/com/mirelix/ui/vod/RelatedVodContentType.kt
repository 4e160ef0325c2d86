/*
 * A content-type lookup for a lazy list that gives every index the same null type; an index out of
 * range throws.
 */
package com.mirelix.ui.vod

class RelatedVodContentType(
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // Reads the item only for its bounds check; every item gets a null content type.
        items[index]
        return null
    }
}
