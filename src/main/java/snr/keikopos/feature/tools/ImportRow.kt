/*
 * Holds one import row's values, with only nama required and defaults for the rest, such as lokasi
 * "TK", zero numbers and null batch, expiry and supplier.
 */
package snr.keikopos.feature.tools

/**
 * Each instance gets its own LinkedHashMap for hargaPerType, which keeps key order; rowIndex and
 * isNew cannot change after construction.
 */
data class ImportRow(
    val rowIndex: Int,
    var kode: String = "",
    var nama: String,
    var jenis: String = "",
    var satuan: String = "",
    var hpp: Double = 0.0,
    var harga: Double = 0.0,
    var hargaPerType: Map<String, Double> = LinkedHashMap(),
    var stok: Double = 0.0,
    var lokasi: String = "TK",
    var noBatch: String? = null,
    var tglExpired: String? = null,
    var supplier: String? = null,
    val isNew: Boolean = true,
    var existingKode: String? = null,
    var tipe: String = "",
    var namaInduk: String = ""
)
