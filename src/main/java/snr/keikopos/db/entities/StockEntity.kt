package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Stok satu barang di satu lokasi. [awal] adalah stok awal yang diisi di master barang; [stok]
 * adalah stok berjalan (awal ditambah mutasi). Satu baris aktif per (kode, lokasi).
 */
@Entity(tableName = "Stock", indices = [Index("kode", "lokasi")])
data class StockEntity(
    @PrimaryKey val id: String,
    val kode: String,
    val lokasi: String,
    val stok: Double = 0.0,
    val awal: Double = 0.0,
    val hpp: Double? = null,
    val lastHpp: Double? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    /** Jumlah yang tercatat terpakai (penggunaan stok) di lokasi ini. */
    val used: Double = 0.0,
    /** Produksi: waktu ubah terakhir, tipe produk (BAHAN_BAKU, BARANG_JADI ...) dan qty hasil produksi. */
    val lastUpdate: Long = 0,
    val tipeProduk: String? = null,
    val produksi: Double = 0.0,
) {
    /** Nama dan satuan barang untuk tampilan; bukan kolom, diisi pembaca (mis. daftar penggunaan stok). */
    @Ignore var nama: String? = null
    @Ignore var satuan: String? = null
}
