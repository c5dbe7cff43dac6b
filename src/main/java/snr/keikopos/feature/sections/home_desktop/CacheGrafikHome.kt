package snr.keikopos.feature.sections.home_desktop

/**
 * Menyimpan snapshot data grafik home beserta versi data saat snapshot itu disimpan.
 *
 * Cache hanya dianggap valid/dipakai apabila:
 * - Ada data yang tersimpan (bukan kosong).
 * - Versi data yang diberikan sama dengan versi saat cache ini terakhir disimpan.
 *
 * Pemakaian:
 * 1. Panggil [pakai] dan [ambil] untuk memakai isi cache bila masih valid.
 * 2. Panggil [simpan] dengan titik grafik dan versi data terbaru.
 * 3. Panggil [kosongkan] untuk membuang isi cache.
 */
class CacheGrafikHome {

    private var tersimpan: List<TitikGrafikDB> = emptyList()
    /**
     * MIN_VALUE marks "never saved", so a fresh cache does not match any ordinary version number.
     */
    private var versiSaatSimpan: Long = Long.MIN_VALUE

    /**
     * Tentukan apakah cache masih valid untuk versi data tertentu.
     *
     * @param versiData Versi data saat ini.
     * @return `true` jika cache tersedia dan versinya sama dengan [versiData].
     */
    fun pakai(versiData: Long): Boolean {
        // An empty snapshot never counts as a hit, so an empty result is always fetched again,
        // even when the version matches.
        return tersimpan.isNotEmpty() && versiSaatSimpan == versiData
    }

    /**
     * Ambil titik-titik data grafik yang tersimpan di cache.
     * Disarankan dipanggil hanya jika [pakai] mengembalikan `true`.
     */
    fun ambil(): List<TitikGrafikDB> = tersimpan

    /**
     * Update isi cache dengan data terbaru.
     * Hanya MAKS_HARI_CACHE titik terakhir yang disimpan.
     *
     * @param titik Data titik-titik grafik.
     * @param versiData Versi data saat data diambil.
     */
    fun simpan(titik: List<TitikGrafikDB>, versiData: Long) {
        // takeLast keeps the newest 60 points only if the input is ordered oldest first, as
        // rentangGrafik produces it.
        tersimpan = titik.takeLast(MAKS_HARI_CACHE)
        versiSaatSimpan = versiData
    }

    /**
     * Bersihkan cache.
     */
    fun kosongkan() {
        tersimpan = emptyList()
        // The version is reset as well, so an old version number cannot revive data saved later.
        versiSaatSimpan = Long.MIN_VALUE
    }

    companion object {
        // Batas maksimum hari yang di-cache.
        const val MAKS_HARI_CACHE = 60
    }
}
