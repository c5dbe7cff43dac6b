package snr.keikopos.feature.laporan.generator

import snr.keikopos.db.DatabaseHelper

/** Load map kode → nama jenis; jika nama kosong, kode dipakai sebagai nama */
internal suspend fun loadJenisNamaMap(): Map<String, String> {
    // Duplicate kode values keep the last row's nama, since associate overwrites earlier keys;
    // null nama falls back to the kode.
    return DatabaseHelper.database.jenisDao().selectAllList()
        .associate { it.kode to (it.nama ?: it.kode) }
}
