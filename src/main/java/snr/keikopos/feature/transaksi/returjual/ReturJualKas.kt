package snr.keikopos.feature.transaksi.returjual

/** Arah uang sebuah transaksi kas/bank: masuk ke kas atau keluar darinya. */
enum class TipeTransaksiBank { MASUK, KELUAR }

/**
 * Langkah kas retur: uang [jumlah] keluar dari (atau masuk ke) kas [kdKas]. Nilainya sudah tercatat
 * di kepala retur (`tunai`), yang dihitung rekap kasir dan Proses Jurnal; di sini tidak ditulis
 * dokumen kas lagi agar tidak terhitung dua kali. Uang yang keluar diambil dari laci kasir, jadi
 * laci dibuka bila setelan memintanya.
 */
internal fun ReturJualViewModel.applyTunaiKasTransaction(kdKas: String?, jumlah: Double, tipe: TipeTransaksiBank) {
    if (tipe == TipeTransaksiBank.KELUAR && jumlah > 0.0) bukaLaciSetelahSimpan(jumlah)
}
