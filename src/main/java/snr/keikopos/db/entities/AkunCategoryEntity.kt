package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Kategori CoA (tingkat teratas): 1 AKTIVA, 2 PASSIVA, 3 PENDAPATAN, 4 HPP, 5 BIAYA.
 * [id] sama dengan digit pertama kode akun di bawahnya.
 */
@Entity(tableName = "akun_category")
data class AkunCategoryEntity(
    @PrimaryKey val id: Int,
    val nama: String,
)
