package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Satu unit fisik barang yang dilacak sendiri (IMEI, nomor seri, roll kain). [barcode] unik di
 * antara unit yang belum dihapus; [status] TERSEDIA / WIP / TERJUAL / HABIS / BATAL.
 */
@Entity(tableName = "BarangUnit", indices = [Index("kodeBarang"), Index("barcode")])
data class BarangUnitEntity(
    @PrimaryKey val id: String,
    val kodeBarang: String,
    val barcode: String,
    val nama: String = "",
    val stok: Double = 1.0,
    val hpp: Double = 0.0,
    val hargaJual: Double = 0.0,
    val kodeProduksi: String = "",
    val lokasi: String = "",
    val status: String = "TERSEDIA",
    val noTrxBeli: String = "",
    val noDo: String? = null,
    val supplierKode: String? = null,
    val namaSupplier: String? = null,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
    /** Rekanan yang memegang unit berstatus WIP (titip produksi). */
    val rekananWip: String? = null,
)
