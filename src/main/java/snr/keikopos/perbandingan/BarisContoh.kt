/*
 * Holds one sample row: nota, tanggal, supplier, item count, qty, total and lokasi.
 */
package snr.keikopos.perbandingan

internal data class BarisContoh(
    val nota: String,
    val tanggal: String,
    val supplier: String,
    val item: Int,
    val qty: Double,
    val total: Double,
    val lokasi: String,
)
