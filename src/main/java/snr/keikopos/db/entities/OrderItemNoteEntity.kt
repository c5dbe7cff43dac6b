package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/** Catatan dapur untuk baris ke-[itemNo] nota resto [noTrx]. */
@Entity(tableName = "order_item_notes", indices = [Index("noTrx")])
data class OrderItemNoteEntity(
    @PrimaryKey val id: String,
    val noTrx: String,
    val itemNo: Int,
    val catatan: String,
    val qty: Double = 1.0,
    val harga: Double = 0.0,
    val createdAt: Long = 0,
    val rowVersion: Long = 0,
    val isDeleted: Int = 0,
    val isSynced: Int = 0,
)
