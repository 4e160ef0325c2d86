/*
 * Plain JVM checks of two theme lookups: text-size keys pick a scale only on an exact match, and
 * category and genre names map to colours, falling back to secondary text.
 */
package com.mirelix.ui.components

import org.junit.Assert.assertEquals
import org.junit.Test

class ThemeRulesTest {

    @Test
    fun storedTextSizeKeysPickTheirScaleAndAnythingElseIsNormal() {
        assertEquals(1.167f, EkhonTextSizes.fromString("large").scale)
        assertEquals(1.333f, EkhonTextSizes.fromString("extra_large").scale)
        // Other casings, camelCase and the empty string all give normal.
        listOf("normal", "Large", "extraLarge", "").forEach {
            assertEquals(EkhonTextSizes.normal, EkhonTextSizes.fromString(it))
        }
    }

    @Test
    fun categoryAndGenreColoursMatchExactlyAndFallBackToSecondaryText() {
        assertEquals(EkhonColors.CategoryCustom, EkhonColors.categoryColor("custom"))
        // Matching is case-sensitive, so a capitalised name gets the fallback.
        assertEquals(EkhonColors.TextSecondary, EkhonColors.categoryColor("News"))
        assertEquals(EkhonColors.GenreEntertainment, EkhonColors.genreColor("drama"))
        // movies maps to Secondary rather than to a genre colour of its own.
        assertEquals(EkhonColors.Secondary, EkhonColors.genreColor("movies"))
        assertEquals(EkhonColors.TextSecondary, EkhonColors.genreColor("custom"))
    }
}
