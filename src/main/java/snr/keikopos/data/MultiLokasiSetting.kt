package snr.keikopos.data

/**
 * Setelan multi lokasi (`multi_lokasi`): "1" selalu menampilkan pilihan lokasi di isian transaksi,
 * "0" tidak pernah, kosong mengikuti jumlah lokasi (tampil bila lebih dari satu).
 */
object MultiLokasiSetting {
    fun inputTampil(setelan: String?, lebihDariSatuLokasi: Boolean): Boolean = when (setelan?.trim()) {
        "1" -> true
        "0" -> false
        else -> lebihDariSatuLokasi
    }
}
