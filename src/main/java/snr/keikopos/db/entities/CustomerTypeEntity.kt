package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Tipe customer / tipe harga (mis. Grosir, Reseller); tipe bawaan ditandai [isDefault] = 1. */
@Entity(tableName = "customer_types")
data class CustomerTypeEntity(
    @PrimaryKey val id: String,
    val nama: String,
    val isDefault: Int = 0,
    val sortOrder: Int = 0,
    val isActive: Int = 1,
    val createdAt: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    val rowVersion: Long = 0,
    /** Keterangan tipe, tampil di bawah isian harganya. */
    val deskripsi: String? = null,
)
