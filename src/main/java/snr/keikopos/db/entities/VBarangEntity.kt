/*
 * Defines a read-only Room view that LEFT JOINs each Barang row to its Stock rows by kode. Deleted
 * stock is dropped in the ON clause rather than in WHERE, so an item whose only stock rows are
 * deleted still appears, once. For example, an item stocked at two locations gives two rows, while
 * an item with no live stock gives one row with lokasi null. Barang.isDeleted is not filtered, so
 * readers check it themselves.
 */
package snr.keikopos.db.entities

import androidx.room.DatabaseView

/**
 * Barang beserta stoknya: satu baris per (barang, lokasi stok); barang tanpa baris stok muncul
 * sekali dengan [lokasi] null dan [stok] 0.
 */
@DatabaseView(
    viewName = "v_Barang",
    value = """SELECT b.id, b.kode, b.nama, b.jenis, b.satuan, b.hpp, b.harga, b.disc, b.supplier,
        b.stocked, b.bkp, b.status, b.pointEnabled, b.isPpn, b.perluRacikan, b.tipeProduk,
        b.beratSatuan, b.ongkosAngkut, b.gambarPath, b.pakaiResep, b.createdAt, b.updatedAt,
        b.updatedBy, b.rowVersion, b.isDeleted, s.lokasi AS lokasi, IFNULL(s.stok, 0) AS stok
        FROM Barang b LEFT JOIN Stock s ON s.kode = b.kode AND s.isDeleted = 0""",
)
/**
 * Room fills these fields from the view's columns by name, so a new field needs the same column in
 * the SELECT. stok is non-null because IFNULL turns a missing stock row into 0. lokasi stays
 * nullable.
 */
data class VBarangEntity(
    val id: String,
    val kode: String,
    val nama: String?,
    val jenis: String?,
    val satuan: String?,
    val hpp: Double?,
    val harga: Double?,
    val disc: Double?,
    val supplier: String?,
    val stocked: Int,
    val bkp: Int,
    val status: Int,
    val pointEnabled: Int,
    val isPpn: Boolean?,
    val perluRacikan: Boolean?,
    val tipeProduk: String?,
    val beratSatuan: Double?,
    val ongkosAngkut: Double?,
    val gambarPath: String?,
    val pakaiResep: Int,
    val createdAt: String?,
    val updatedAt: String?,
    val updatedBy: String?,
    val rowVersion: Long,
    val isDeleted: Int,
    val lokasi: String?,
    val stok: Double,
)
