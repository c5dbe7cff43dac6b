/*
 * Runs ImporSolleRo.jalankan on a single source built from the reader and prefix, and writes each
 * progress step into statusMsg as "step current/total".
 */
package snr.keikopos.import_data

import androidx.compose.runtime.MutableState

internal suspend fun importSalesoftLap(
    r: SqlServerReader,
    prefix: String,
    opsi: ImportOpsi,
    statusMsg: MutableState<String>,
): ImporSolleRo.Laporan {
    val importer = ImporSolleRo()
    return importer.jalankan(listOf(HistoryImporter.Sumber(r, prefix)), opsi) { p ->
        statusMsg.value = "${p.step} ${p.current}/${p.total}"
    }
}
