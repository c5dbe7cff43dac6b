package snr.keikopos.feature.produksi

/** Hasil input terima barang dari rekanan (sheet terima). */
data class TitipTerimaResult(
    val kodeProduk: String,
    val qty: Double,
    val qtyGagal: Double,
    val hargaKesepakatan: Double,
    val feeJasa: Double,
    val feeKirim: Double,
    val feeAdmin: Double,
    /** Tahap serah; default 1. */
    val tahap: Int = 1,
    /** true = SPK ditutup. */
    val tutupSpk: Boolean = true,
    /** Nilai serah tahap ini. */
    val nilaiSerahTahap: Double = 0.0,
    /** HPP kain tahap ini. */
    val hppKainTahap: Double = 0.0,
) {
    /** Bersih untuk rekanan: fee jasa + fee kirim, dipotong fee admin, minimal 0. */
    val feeRekanan: Double get() = (feeJasa + feeKirim - feeAdmin).coerceAtLeast(0.0)
}
