/*
 * Compares two elements, each expected to be a Pair whose first item is a prepaid category name,
 * by mapping each name case-insensitively to a fixed rank and comparing the ranks.
 */
package snr.sollero.feature.transaksi.penjualan

import java.util.Comparator
import java.util.Locale

// Orders prepaid categories by a fixed rank; unknown categories sort just before "etoll".
class PenjualanMopulLogicKtSelectPrabayarCategoryCompareBy<T>() : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val it = a as Pair<String, Any?>
        val categoryIndex: Int = run {
            // Locale.ROOT keeps "PLN" lowercasing to "pln" whatever the device language.
            val key = it.first.lowercase(java.util.Locale.ROOT)
            when (key) {
                "pulsa" -> 0
                "data" -> 1
                "pln" -> 2
                "etoll" -> 4
                else -> 3
            }
        }
        val it2 = b as Pair<String, Any?>
        val categoryIndex2: Int = run {
            val key = it2.first.lowercase(java.util.Locale.ROOT)
            when (key) {
                "pulsa" -> 0
                "data" -> 1
                "pln" -> 2
                "etoll" -> 4
                else -> 3
            }
        }
        // For example, "PLN" against "eToll" gives ranks 2 and 4, so the negative result puts PLN
        // first.
        return compareValues(categoryIndex, categoryIndex2)
    }
}
