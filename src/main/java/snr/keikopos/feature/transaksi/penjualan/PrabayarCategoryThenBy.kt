/*
 * Wraps a category comparator and breaks its ties using each pair's second value. Entries sort by
 * category first, then by that value within a category.
 */
package snr.keikopos.feature.transaksi.penjualan

class PrabayarCategoryThenBy(
                private val cmp: Comparator<Pair<String, Comparable<Nothing?>>>
            ) : Comparator<Pair<String, Comparable<Nothing?>>> {
                override fun compare(
                    a: Pair<String, Comparable<Nothing?>>,
                    b: Pair<String, Comparable<Nothing?>>
                ): Int {
                    val r = cmp.compare(a, b)
                    // A nonzero category result decides alone, so pulsa comes before data whatever
                    // the values. On ties, compareValues puts a null value first.
                    return if (r != 0) r else compareValues(a.second, b.second)
                }
            }
