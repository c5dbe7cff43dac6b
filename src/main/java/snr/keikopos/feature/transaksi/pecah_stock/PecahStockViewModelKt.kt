/*
 * Rounds a quantity to two decimals and drops a zero fraction: 2.456 gives 2.46, and 3.0 gives 3.
 */
package snr.keikopos.feature.transaksi.pecah_stock

internal fun formatSarQty(n: Double): String {
    val r = kotlin.math.round(n * 100.0) / 100.0
    return if (r == r.toLong().toDouble()) r.toLong().toString()
    else r.toString()
}
