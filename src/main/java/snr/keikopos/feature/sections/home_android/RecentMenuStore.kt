package snr.keikopos.feature.sections.home_android

import snr.keikopos.data.AppSettingService

/**
 * "Sering dipakai": pelacak agar menu Home bisa disusun berdasar
 * frekuensi pakai pengguna, disimpan secara lokal (AppSettingService).
 */
object RecentMenuStore {

    private val svc = AppSettingService()

    private const val K_TERAKHIR = "homeMenuTerakhir"
    private const val K_HITUNG   = "homeMenuHitung"

    private const val MAKS_TERAKHIR = 5

    /** Urutan kronologis (judul terbaru di depan), format "a|b|c". */
    fun terakhir(): List<String> =
        svc.getItem(K_TERAKHIR)?.split("|")?.map { it.trim() }?.filter { it.isNotBlank() }.orEmpty()

    /** Jumlah pakai per judul. */
    fun hitungan(): Map<String, Int> =
        svc.getItem(K_HITUNG)?.split(";")?.mapNotNull { baris ->
            val pisah = baris.lastIndexOf('=')
            // lastIndexOf keeps titles that contain '=' intact. An entry with no '=' or an empty
            // title is dropped, and a count that is not a number reads as 0.
            if (pisah <= 0) null
            else baris.take(pisah).trim() to (baris.drop(pisah + 1).trim().toIntOrNull() ?: 0)
        }?.toMap().orEmpty()

    /** Susun daftar berdasar pakai terbanyak (tetap jika belum ada data). */
    fun <T> urutkanPalingSering(daftar: List<T>, judul: (T) -> String): List<T> {
        val hitung = hitungan()
        if (hitung.isEmpty()) return daftar
        // The sort is stable, so titles with equal counts, including unused ones at 0, keep their
        // original order.
        return daftar.sortedByDescending { hitung[judul(it)] ?: 0 }
    }

    fun catat(title: String) {
        if (title.isBlank()) return
        // Any storage failure is swallowed, so recording never interrupts navigation.
        runCatching {
            // Terakhir: kronologis, anti-duplikat, dibatasi.
            val sisa = terakhir().filterNot { it == title }
            // Moves the title to the front and keeps at most five. For example, [a,b,c,d,e] with
            // "c" becomes [c,a,b,d,e].
            svc.setItem(K_TERAKHIR, (listOf(title) + sisa).take(MAKS_TERAKHIR).joinToString("|"))
            // Hitungan per judul.
            val hitung = hitungan().toMutableMap()
            hitung[title] = (hitung[title] ?: 0) + 1
            svc.setItem(K_HITUNG, hitung.entries.joinToString(";") { "${it.key}=${it.value}" })
        }
    }

    /** Bersihkan riwayat. */
    fun bersihkan() {
        svc.setItem(K_TERAKHIR, null)
        svc.setItem(K_HITUNG, null)
    }
}
