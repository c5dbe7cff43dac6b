package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Akun CoA (buku besar). [kodeAkun] 10 digit: 6 digit pertama = [headerId], sisanya nomor urut
 * (mis. 1111021001 di header 111102 Bank). [normalPost] "Debet" atau "Kredit".
 * Hapus bersifat lunak ([isDeleted] = 1) supaya nama akun tetap ada untuk jurnal lama.
 */
@Entity(tableName = "akun", indices = [Index("headerId")])
data class AkunEntity(
    @PrimaryKey val kodeAkun: String,
    val headerId: Int,
    val nama: String,
    val normalPost: String = "Debet",
    val saldoAwal: Double = 0.0,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
