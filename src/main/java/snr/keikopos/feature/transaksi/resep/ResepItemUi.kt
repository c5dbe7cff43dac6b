/*
 * Models one prescription line edited in the UI; its usage text is derived from four signatura
 * fields rather than stored.
 */
package snr.keikopos.feature.transaksi.resep

// Draft item resep — tidak bawa harga

data class ResepItemUi(
    val idx: Int = 1,
    val kodeBarang : String = "",
    val namaBarang : String = "",
    val qty : Double = 1.0,
    val satuan : String? = null,
    val frekuensi : String? = null,
    val dosisPerMinum: String? = null,
    val waktuMinum : String? = null,
    val keteranganMinum: String? = null,
    val noBatch : String? = null,
    val tglExpired : String? = null,
) {
    /**
     * Recomputed on each read, so a copy() with changed fields shows the new text.
     */
    val aturanPakaiDisplay: String
        get() = gabungSignatura(SignaturaParsed(frekuensi, dosisPerMinum, waktuMinum, keteranganMinum))
}
