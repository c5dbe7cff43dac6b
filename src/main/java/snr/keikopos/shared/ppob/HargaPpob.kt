package snr.keikopos.shared.ppob

/** Harga jual produk PPOB sama atau di bawah harga modalnya; tanpa modal tidak dihitung. */
fun apakahHargaJualPpobDiBawahModal(harga: Double, modal: Double?): Boolean =
    modal != null && modal > 0.0 && harga <= modal
