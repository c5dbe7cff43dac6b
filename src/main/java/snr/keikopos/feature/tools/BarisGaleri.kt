package snr.keikopos.feature.tools

/** Baris galeri — menampung data tampilan untuk satu nota. */
data class BarisGaleri(
    val noTrx: String,
    val tanggal: String,
    val total: String,        // diformat untuk ditampilkan
    val totalAngka: Double,   // nilai angka mentah
    val status: String
)
