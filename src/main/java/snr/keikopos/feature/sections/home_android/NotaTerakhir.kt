/*
 * Holds one recent transaction's number, customer, time, total and paid flag.
 */
package snr.keikopos.feature.sections.home_android

internal data class NotaTerakhir(
    val noTrx: String,
    val namaCustomer: String,
    val jam: String,
    val total: Double,
    val lunas: Boolean
)
