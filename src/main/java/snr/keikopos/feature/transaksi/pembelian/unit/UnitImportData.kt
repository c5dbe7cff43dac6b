package snr.keikopos.feature.transaksi.pembelian.unit

/** Data import unit: kepala (nota, barang, harga) + daftar units. */
data class UnitImportData(
    val noDo: String = "",
    val supplier: String = "",
    val keterangan: String = "",
    val kodeBarang: String = "",
    val namaBarang: String = "",
    val harga: Double = 0.0,
    val diskon: Double = 0.0,
    val kodeProduksi: String = "",
    val units: List<ImportUnit> = emptyList()
)
