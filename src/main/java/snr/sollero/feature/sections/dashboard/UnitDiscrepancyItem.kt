/*
 * Holds one item row with Double stok and hpp; nama, barcode and lokasi may be null, while
 * kodeBarang, status and keterangan may not.
 */
package snr.sollero.feature.sections.dashboard

data class UnitDiscrepancyItem(
    val kodeBarang: String,
    val nama: String?,
    val barcode: String?,
    val status: String,
    val stok: Double,
    val hpp: Double,
    val lokasi: String?,
    val keterangan: String
)
