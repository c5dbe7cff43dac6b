/*
 * Builds a label from a pair as its text, a space, then its number formatted by
 * formatThousandSeparator.
 */
package snr.keikopos.feature.shared

import snr.keikopos.global.formatThousandSeparator

internal object FormatPairLabel : (Pair<String, Double>) -> CharSequence {
    override fun invoke(it: Pair<String, Double>): CharSequence {
        val qtyLabel = formatThousandSeparator(it.second)
        return "${it.first} $qtyLabel"
    }
}
