package snr.keikopos.feature.transaksi.penjualan

/**
 * Hasil pengecekan pra-beli PPOB: [Lanjut] dengan nomor yang dipakai, nama pelanggan, detail
 * (tarif/daya, catatan format) dan jenis nomor PLN; [Blokir] dengan pesan alasannya.
 */
sealed interface StatusPraBeli {
    data class Lanjut(
        val nomor: String,
        val nama: String = "",
        val detail: String = "",
        val jenisNomor: String = "",
    ) : StatusPraBeli

    data class Blokir(val pesan: String) : StatusPraBeli
}
