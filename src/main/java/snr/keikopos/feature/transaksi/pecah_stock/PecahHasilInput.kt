package snr.keikopos.feature.transaksi.pecah_stock

/** Input hasil untuk alokasi nilai. */
data class PecahHasilInput(
    val kode: String,
    val qty: Double,
    val hargaMaster: Double
)
