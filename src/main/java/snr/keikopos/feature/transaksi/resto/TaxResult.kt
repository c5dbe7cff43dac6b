/*
 * Immutable holder of five Double amounts, ending in a grand total.
 */
package snr.keikopos.feature.transaksi.resto

data class TaxResult(
    val subtotal: Double,
    val pajakDaerah: Double,
    val service: Double,
    val ppn: Double,
    val grandTotal: Double,
)
