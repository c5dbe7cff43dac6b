package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Header CoA di bawah satu grup. [id] adalah 6 digit pertama kode akun di bawahnya
 * (mis. 111102 Bank: akun 1111021001, 1111021002, ...).
 */
@Entity(tableName = "akun_header", indices = [Index("groupId")])
data class AkunHeaderEntity(
    @PrimaryKey val id: Int,
    val groupId: Int,
    val nama: String,
) {
    /** Kode header sebagai teks, yaitu awalan kode akun di bawahnya; bukan kolom tabel. */
    val kodeHeader: String
        get() = id.toString()
}
