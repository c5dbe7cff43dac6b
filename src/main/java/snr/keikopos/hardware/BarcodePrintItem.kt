package snr.keikopos.hardware

/** Satu barang yang dicetak labelnya: kode (isi barcode), nama, harga dan jumlah label. */
data class BarcodePrintItem(
    val kode: String,
    val nama: String,
    val harga: Double,
    val qty: Int,
)
