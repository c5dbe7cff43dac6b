/*
 * Pairs a service schedule name with its interval in kilometres.
 */
package snr.keikopos.feature.transaksi.service_ticket

data class JadwalBerkala(
    val nama: String,
    val intervalKm: Long,
)
