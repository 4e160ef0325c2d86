/*
 * Holds a single text scale factor, with three shared presets and a string lookup that maps any
 * unrecognized key to normal.
 */
package com.mirelix.ui.components

data class EkhonTextSizes(
    val scale: Float = 1f
) {
    companion object {
        val normal = EkhonTextSizes(1.0f)
        val large = EkhonTextSizes(1.167f)
        val extraLarge = EkhonTextSizes(1.333f)

        fun fromString(size: String): EkhonTextSizes = when (size) {
            "large" -> large
            "extra_large" -> extraLarge
            else -> normal
        }
    }
}
