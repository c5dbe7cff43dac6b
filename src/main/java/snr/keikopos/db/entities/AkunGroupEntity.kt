package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Grup CoA di bawah satu kategori; [id] = 4 digit pertama kode akun (mis. 1111 Aktiva Lancar). */
@Entity(tableName = "akun_group", indices = [Index("categoryId")])
data class AkunGroupEntity(
    @PrimaryKey val id: Int,
    val categoryId: Int,
    val nama: String,
)
