package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.models.EDCModel

/** Kolom DataGrid tabel EDC. 2 kolom: No. Account + Bank. */
private fun kolomEdc(): List<DataGridColumn> = listOf(
    DataGridColumn("noAccount", "No. Account", 1.4f, tipe = DataGridTipe.TEKS),
    DataGridColumn("bank",      "Bank",         2f,   tipe = DataGridTipe.TEKS)
)

/** Ambil nilai untuk 1 cell berdasarkan kolom key. */
private fun nilaiEdc(item: EDCModel, key: String): DataGridNilai = when (key) {
    "noAccount" -> DataGridNilai(item.noAccount)
    "bank"      -> DataGridNilai(item.bank ?: "")
    else        -> DataGridNilai("")
}

// Helpers
/** Hitung suffix unik EDC berikutnya secara lokal. */
private fun computeNextSuffix(allAkun: MutableState<List<AkunEntity>>): String {
    val headerPrefix = "111102"
    // Only non-deleted codes under the prefix count, and non-numeric remainders are skipped, so a
    // deleted account's suffix can be handed out again.
    val existing = allAkun.value
        .filter { it.kodeAkun.startsWith(headerPrefix) && it.isDeleted == 0 }
        .mapNotNull { it.kodeAkun.drop(headerPrefix.length).toIntOrNull() }
    // With no numeric suffix found, counting starts at 1000, so the first result is "1001";
    // suffixes 1001 and 1003 give "1004".
    val max = existing.maxOrNull() ?: 1000
    return (max + 1).toString().padStart(4, '0')
}
