package snr.keikopos.shared.repository

/**
 * Kode yang disimpan sudah dipakai baris aktif lain. [idPemegang] adalah id barang pemegang kode
 * itu (bisa digabung ke baris itu), atau null bila kode dipakai sebagai barcode varian/unit/satuan.
 */
class KodeSudahDipakaiException(
    val kode: String,
    val idPemegang: String?,
    val namaPemegang: String? = null,
) : Exception(
    if (idPemegang != null) "Kode $kode sudah dipakai barang ${namaPemegang ?: idPemegang}"
    else "Kode $kode sudah dipakai sebagai barcode barang lain"
)
