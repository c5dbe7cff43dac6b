package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Profil usaha tenant (satu baris). */
@Entity(tableName = "perusahaan")
data class PerusahaanEntity(
    @PrimaryKey val id: String,
    val naPer: String,
    val alamat: String? = null,
    val tlp: String? = null,
    val npwp: String? = null,
    val pkp: Int = 0,
    val ppnVal: Double = 0.0,
    val tipeUsaha: String? = null,
    val poinKonversi: Double = 0.0,
    val lastUpdated: Long = 0,
    val isSynced: Int = 0,
)

/**
 * Pengaturan PPN di nama impor Salesoft (ppnAktif, ppnPersen): pasangan yang dibaca program,
 * [PerusahaanEntity.pkp] dan [PerusahaanEntity.ppnVal].
 */
fun PerusahaanEntity.copy(ppnAktif: Boolean, ppnPersen: Double, poinKonversi: Double, lastUpdated: Long, isSynced: Int) =
    copy(pkp = if (ppnAktif) 1 else 0, ppnVal = ppnPersen, poinKonversi = poinKonversi, lastUpdated = lastUpdated, isSynced = isSynced)
