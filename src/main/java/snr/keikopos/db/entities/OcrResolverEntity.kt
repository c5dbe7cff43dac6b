package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Pasangan kode barang di faktur supplier (hasil OCR) → kode barang di master, per supplier. */
@Entity(tableName = "OcrResolver", indices = [Index("kodeBarangOcr", "kodeSupplier")])
data class OcrResolverEntity(
    @PrimaryKey val id: String,
    val kodeBarangOcr: String,
    val kodeBarang: String,
    val kodeSupplier: String,
    val updatedAt: Long = 0,
)
