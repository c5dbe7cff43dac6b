package snr.keikopos.shared.laporan

import kotlinx.coroutines.flow.first
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.EDCEntity

/** Sumber data operasional untuk layar dan laporan: akun kas dan bank dari DB tenant. */
class SumberDataOperasional(private val db: KeikoDatabase = DatabaseHelper.database) {

    /** Akun aktif di header Kas (111101) dan Bank (111102), urut kode akun. */
    suspend fun akunKasBank(): List<AkunEntity> =
        db.akunDao().getAllAkun().first().filter { it.isDeleted == 0 && (it.headerId == 111101 || it.headerId == 111102) }
            .sortedBy { it.kodeAkun }

    /** Mesin EDC aktif, untuk nama bank jalur non tunai. */
    suspend fun edcBank(): List<EDCEntity> = db.edcDao().selectAktif()
}
