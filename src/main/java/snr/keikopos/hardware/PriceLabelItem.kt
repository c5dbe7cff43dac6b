package snr.keikopos.hardware

/** Satu label harga yang dicetak: nama barang, harga dan kode barang. */
data class PriceLabelItem(
    val nama: String,
    val harga: Double,
    val kode: String,
)
