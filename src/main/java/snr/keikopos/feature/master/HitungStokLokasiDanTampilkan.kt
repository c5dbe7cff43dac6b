/*
 * Counts stock for the location, stores that count, then opens the delete confirmation.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState

internal suspend fun hitungStokLokasiDanTampilkan(
    hitungStokLokasi: suspend () -> Int,
    jumlahStokLokasi: MutableState<Int>,
    showDeleteConfirm: MutableState<Boolean>
) {
    val jumlah = hitungStokLokasi()
    setLokasiJumlahStokLokasi(jumlahStokLokasi, jumlah)
    // The flag is raised only after the count is stored.
    setLokasiShowDeleteConfirm(showDeleteConfirm, true)
}
