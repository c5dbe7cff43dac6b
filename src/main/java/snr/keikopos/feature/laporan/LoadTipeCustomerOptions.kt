package snr.keikopos.feature.laporan

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper

/**
 * Memuat daftar tipe customer aktif.
 * Format [Pair]: nilai internal disetel sama dengan label (nama tipe).
 * Jika gagal, hanya "Standard" yang tersedia.
 */
internal suspend fun LoadTipeCustomerOptions(
    tipeCustomerOptions: MutableState<List<Pair<String, String>>>
) {
    try {
        val db = DatabaseHelper.database
        val types = db.customerTypeDao().selectAllActive()
        // Both pair values use the type name, so whatever reads the selection gets the name
        // itself, not a row id.
        tipeCustomerOptions.value = types.map { Pair(it.nama, it.nama) }
    } catch (e: Exception) {
        // Any failure, including an unavailable database, still leaves one selectable "Standard"
        // option instead of an empty list.
        tipeCustomerOptions.value = listOf(Pair("Standard", "Standard"))
    }
}
