package snr.keikopos.shared.repository

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.ExpedisiEntity

/** Master jasa expedisi di DB tenant. */
class ExpedisiRepository(private val db: KeikoDatabase) {
    /** Expedisi aktif, urut nama. */
    suspend fun getAllList(): List<ExpedisiEntity> = db.expedisiDao().selectAllList()
}
