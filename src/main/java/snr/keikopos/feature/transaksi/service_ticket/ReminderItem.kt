/*
 * Holds one reminder: a schedule with its target kilometres, remaining kilometres and status
 * label.
 */
package snr.keikopos.feature.transaksi.service_ticket

data class ReminderItem(
    val jadwal: JadwalBerkala,
    val targetKm: Long,
    val sisaKm: Long,
    val status: String,
)
