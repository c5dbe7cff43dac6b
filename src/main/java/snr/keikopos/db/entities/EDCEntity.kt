package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Mesin EDC / rekening bank penerima kartu; [noAccount] kode akunnya di header CoA 111102 (Bank). */
@Entity(tableName = "edc")
data class EDCEntity(
    @PrimaryKey val id: String,
    val noAccount: String,
    val bank: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
