/*
 * Sorts prabayar pairs by the category in their first element, ignoring case. The second element
 * is ignored here.
 */
package snr.keikopos.feature.transaksi.penjualan

class PrabayarCategoryComparator : Comparator<Pair<String, Comparable<Nothing?>>> {
            override fun compare(a: Pair<String, Comparable<Nothing?>>, b: Pair<String, Comparable<Nothing?>>): Int {
                // Ranks are pulsa, data and pln first, then any other category (3), then etoll
                // (4). For example, "PLN" maps to 2 and "game" to 3.
                fun order(cat: String): Int = when (cat.lowercase()) {
                    "pulsa" -> 0
                    "data" -> 1
                    "pln" -> 2
                    "etoll" -> 4
                    else -> 3
                }
                return compareValues(order(a.first), order(b.first))
            }
        }
