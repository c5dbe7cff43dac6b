package snr.keikopos.shared.laporan

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity

/** Sumber data laporan penjualan; rentang tanggal "yyyy-MM-dd" (jam diabaikan). */
class SumberDataLaporan(private val db: KeikoDatabase = DatabaseHelper.database) {
    /** Nota jual yang berlaku bertanggal di [dari, sampai]. */
    suspend fun jualHeads(dari: String, sampai: String): List<JualHeadEntity> =
        db.jualDao().selectHeads(0, dari.take(10), sampai.take(10))

    /** Baris nota jual yang berlaku bertanggal di [dari, sampai]. */
    suspend fun jualDetailsPeriode(dari: String, sampai: String): List<JualDetailEntity> =
        db.jualDao().selectDetailsPeriode(dari.take(10), sampai.take(10))
}
