/*
 * Sorts Pairs by the supplied comparator first and, only on a tie, by the Pairs' second values.
 */
package snr.sollero.feature.transaksi.penjualan

import java.util.Comparator

class PenjualanMopulLogicKtSelectPrabayarCategoryThenBy<T>(private val  thenBy: Comparator<T>
 ): Comparator<T> {override fun compare(a: T, b: T): Int {
            val previousCompare = thenBy.compare(a, b)
            // compareValues ranks a null second value before any non-null one.
            return if (previousCompare != 0) previousCompare else compareValues((a as Pair<String, Any?>).second as Comparable<Any?>?, (b as Pair<String, Any?>).second as Comparable<Any?>?)
        }}
