package snr.keikopos.db.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Produk PPOB prabayar (pulsa, data, PLN, …) dari daftar harga penyedia: [harga_modal] harga beli
 * (sudah termasuk upsell, dibulatkan), [originalHargaModal] harga asli penyedia, [harga] harga jual
 * toko (0 = belum diatur).
 */
@Entity(tableName = "MoPulPriceList")
data class MoPulPriceListEntity(
    @PrimaryKey val id: String,
    val provider_code: String,
    val provider_nama: String? = null,
    val provider_alias: String? = null,
    val harga_modal: Double? = null,
    val type: String? = null,
    val masaaktif: String? = null,
    val originalHargaModal: Double? = null,
    val harga: Double = 0.0,
) {
    /** Harga jual ke pembeli: [harga] bila diatur toko, selain itu [harga_modal]. */
    val hargaJual: Double get() = harga.takeIf { it > 0.0 } ?: harga_modal ?: 0.0
}
