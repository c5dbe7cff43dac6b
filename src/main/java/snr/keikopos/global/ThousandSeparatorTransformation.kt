/*
 * Shows numbers with grouping separators while the typed text itself stays unchanged, as a Compose
 * VisualTransformation. filter can strip non-digits, passes the result to formatThousandSeparator,
 * and builds an OffsetMapping that walks both strings in step. A formatted character counts as
 * original only when it equals the next original one. When decimals are off, rawOffset turns
 * filtered digit counts back into typed-text positions.
 */
package snr.keikopos.global

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class ThousandSeparatorTransformation(private val allowDecimal: Boolean = true) : VisualTransformation {
    // Position in the typed text just after the given number of digits.
    private fun rawOffset(raw: String, digitCount: Int): Int {
        if (digitCount == 0) return 0
        var seen = 0
        // Returns the position just past the digitCount-th digit, so raw a1b2 with 2 gives 4; if
        // there are fewer digits than asked for, it returns the full length.
        raw.forEachIndexed { i, c -> if (c.isDigit() && ++seen == digitCount) return i + 1 }
        return raw.length
    }

    override fun filter(text: AnnotatedString): TransformedText {
        // Without decimals, non-digits are dropped before formatting, so the mapping converts
        // typed-text offsets to and from the filtered string.
        val originalText = if (allowDecimal) text.text else text.text.filter { it.isDigit() }

        if (originalText.isEmpty()) {
            // Identity fits only when nothing was dropped; if the typed text held only non-digits,
            // every cursor position collapses to 0.
            val emptyMapping = if (originalText == text.text) OffsetMapping.Identity else object : OffsetMapping {
                override fun originalToTransformed(offset: Int): Int = 0
                override fun transformedToOriginal(offset: Int): Int = 0
            }
            return TransformedText(AnnotatedString(originalText), emptyMapping)
        }

        val formattedText = formatThousandSeparator(originalText)

        // Maps cursor positions between the raw text and the text with separators inserted
        val offsetMapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int {
                // Without decimals, the typed offset becomes a digit count in the filtered string,
                // because the non-digits were removed.
                val target = if (allowDecimal) offset else text.text.take(offset).count { it.isDigit() }
                var originalIndex = 0
                var transformedIndex = 0
                // Characters that don't match the next original one are stepped over as inserted
                // separators; for a form like 1,234, target 2 returns 3.
                while (originalIndex < target && transformedIndex < formattedText.length) {
                    if (originalIndex < originalText.length &&
                        formattedText[transformedIndex] == originalText[originalIndex]
                    ) {
                        originalIndex++
                    }
                    transformedIndex++
                }
                return transformedIndex
            }

            override fun transformedToOriginal(offset: Int): Int {
                var originalIndex = 0
                var transformedIndex = 0
                while (transformedIndex < offset && transformedIndex < formattedText.length) {
                    if (originalIndex < originalText.length &&
                        formattedText[transformedIndex] == originalText[originalIndex]
                    ) {
                        originalIndex++
                    }
                    transformedIndex++
                }
                val filteredIndex = originalIndex.coerceAtMost(originalText.length)
                return if (allowDecimal) filteredIndex else rawOffset(text.text, filteredIndex)
            }
        }

        return TransformedText(
            AnnotatedString(formattedText),
            offsetMapping
        )
    }
}
