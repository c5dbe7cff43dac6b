/*
 * Turns the typed stock-usage quantities into (kode, lokasi, qty) rows, records them through
 * catatPemakaianStok, then clears the inputs, reloads the stock list and reports the saved count
 * in a snackbar.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.shared.laporan.SumberDataStok
import snr.keikopos.shared.repository.StockUseRepository

/** Parse usage inputs, catat pemakaian stok, lalu refresh list stok. */
suspend fun catatPemakaianDanTampilkan(
    repoPemakaian: StockUseRepository,
    sumberStok: SumberDataStok,
    snackbarHostState: SnackbarHostState,
    usageInputs: MutableState<Map<String, String>>,
    listStock: MutableState<List<StockEntity>>
) {
    // A comma is read as a decimal point, so "1,5" becomes 1.5; blank, unparseable or non-positive
    // quantities are dropped.
    val barisPemakaian = usageInputs.value.entries.mapNotNull { (kode, qty) ->
        val qtyDouble = qty.replace(",", ".").toDoubleOrNull() ?: 0.0
        val stock = listStock.value.find { it.kode == kode }
        // Codes absent from the loaded stock list are skipped, and a missing lokasi falls back to
        // "TK".
        if (qtyDouble > 0 && stock != null) Triple(stock.kode ?: kode, stock.lokasi ?: "TK", qtyDouble)
        else null
    }
    val saved = catatPemakaianStok(repoPemakaian, barisPemakaian)
    // Inputs are cleared whatever count was saved.
    usageInputs.value = emptyMap()
    listStock.value = sumberStok.stockSemua()
    snackbarHostState.showSnackbar("$saved item berhasil dicatat")
}
