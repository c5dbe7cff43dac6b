/*
 * Holds a batch's codes, location, stock and hpp; only tglExpired may be null.
 */
package snr.keikopos.feature.sections.dashboard

data class ExpiringBatchItem(
    val kodeBarang: String,
    val noBatch: String,
    val lokasi: String,
    val tglExpired: String?,
    val stok: Double,
    val hpp: Double,
    val hariTersisa: Int
)
