package snr.keikopos.shared.pecah

import snr.keikopos.models.v_BarangModel

/** Aturan produk untuk pecah stok dan daftar produk. */
object ResepPecahStock {
    /**
     * Urutan produk di daftar: menurut nama (tanpa beda huruf besar-kecil), lalu kode, lalu lokasi
     * stok; urutan baris satu barang di banyak lokasi jadi tetap.
     */
    fun urutkanProduk(daftar: List<v_BarangModel>): List<v_BarangModel> =
        daftar.sortedWith(compareBy<v_BarangModel>({ (it.nama ?: "").lowercase() }, { it.kode }, { it.lokasi ?: "" }))
}
