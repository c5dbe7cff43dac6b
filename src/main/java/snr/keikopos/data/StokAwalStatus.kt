package snr.keikopos.data

/** Status stok awal tenant: selama TERBUKA stok awal boleh diisi/diubah dari master barang. */
object StokAwalStatus {
    const val TERBUKA = "TERBUKA"
    const val TERKUNCI = "TERKUNCI"

    /** Stok awal boleh diubah kecuali statusnya TERKUNCI (status kosong = belum dikunci). */
    fun bisaDiubah(status: String?): Boolean = status != TERKUNCI
}
