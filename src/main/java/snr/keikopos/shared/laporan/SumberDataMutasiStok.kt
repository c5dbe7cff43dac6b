package snr.keikopos.shared.laporan

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.models.StockOpnameModel
import snr.keikopos.models.toModel

/** Sumber data mutasi stok untuk laporan dan proses jurnal. */
class SumberDataMutasiStok(private val db: KeikoDatabase = DatabaseHelper.database) {
    /** Stock opname yang berlaku dengan tanggal di [dari, sampai] ("yyyy-MM-dd[ HH:mm:ss]"), urut tanggal. */
    suspend fun opnamePeriode(dari: String, sampai: String): List<StockOpnameModel> =
        db.stockOpnameDao().selectPeriode(dari, sampai).map { it.toModel() }
}
