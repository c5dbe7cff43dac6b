/*
 * Carries one payment record whose defaults are non-cash, installment and zero PPh withheld.
 */
package snr.keikopos.feature.produksi

/**
 * netto is recomputed on each read: for example, jumlah 1000 minus pph23 20 gives 980.
 */
data class BayarRekananResult(
    val tgl:        String,
    val jumlah:     Double,
    val kodeAkun:   String,
    val metodeBayar: String = "NON_TUNAI",
    val noRef:      String,
    val keterangan: String,
    val pph23:      Double  = 0.0,   // Potongan PPh
    val pphRate:    Double  = 0.0,   // Persen PPh
    val jenis:      String  = "CICILAN"
) {
    // Jumlah setelah dipotong PPh 23
    val netto: Double get() = jumlah - pph23
}
