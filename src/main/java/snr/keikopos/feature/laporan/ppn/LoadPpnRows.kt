package snr.keikopos.feature.laporan.ppn

import androidx.compose.runtime.MutableState
import snr.keikopos.db.KeikoDatabase

/**
 * Loads the PPN rows for the given report type into [rows].
 * Keeps only transactions with a PPN amount whose date lies within [dateFrom]..[dateTo].
 */
suspend fun loadPpnRows(
    type: PpnReportType,
    db: KeikoDatabase,
    dateFrom: MutableState<String>,
    dateTo:   MutableState<String>,
    rows:     MutableState<List<PpnReportRow>>
) {
    // Filtering happens in memory after loading every head row, so each call reads the full sales
    // or purchase table. The date check compares the date part (yyyy-MM-dd) of tanggal as strings
    // with dateFrom and dateTo. A null tanggal becomes an empty string and fails any non-empty
    // dateFrom.
    when (type) {
        PpnReportType.KELUARAN -> {
            val heads = db.jualDao().selectAllHeadList()
            rows.value = heads
                .filter { it.ppn > 0.0 }
                .filter { val t = (it.tanggal ?: "").take(10); t >= dateFrom.value && t <= dateTo.value }
                .map { PpnReportRow(
                    no          = it.noTrx,
                    tanggal     = it.tanggal ?: "",
                    namaPihak   = it.namaCustomer ?: "",
                    dpp         = it.dpp ?: 0.0,
                    ppnRate     = it.ppnRate ?: 0.0,
                    ppnNominal  = it.ppn
                )}
        }
        // Same rules as the sales branch, but the party name comes from the supplier instead of
        // the customer.
        PpnReportType.MASUKAN -> {
            val heads = db.beliDao().selectAllHeadList()
            rows.value = heads
                .filter { (it.ppnAmount ?: 0.0) > 0.0 }
                .filter { val t = (it.tanggal ?: "").take(10); t >= dateFrom.value && t <= dateTo.value }
                .map { PpnReportRow(
                    no          = it.noTrx,
                    tanggal     = it.tanggal ?: "",
                    namaPihak   = it.namaSupplier ?: "",
                    dpp         = it.dpp ?: 0.0,
                    ppnRate     = it.ppnRate ?: 0.0,
                    ppnNominal  = it.ppnAmount ?: 0.0
                )}
        }
    }
}
