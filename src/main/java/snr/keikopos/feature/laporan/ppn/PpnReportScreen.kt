/*
 * Shows PPN rows for a date range. Two date states feed a `LaunchedEffect` that reloads whenever
 * the type or either date changes, and `loadPpnRows` writes its result into the `rows` state. A
 * failure clears the rows and stores a message that appears above the grid and as the grid's empty
 * text. The grid's columns are remembered per type.
 */
package snr.keikopos.feature.laporan.ppn

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import kotlin.coroutines.cancellation.CancellationException
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomDateInput
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatThousandSeparator

/**
 * Laporan PPN keluaran (penjualan) atau masukan (pembelian) menurut [type]: transaksi ber-PPN
 * pada periode terpilih dengan DPP, tarif dan PPN-nya, serta jumlahnya. Ditutup lewat [onClose]
 * (tab dokumen) atau [onBack] (layar navigator).
 */
@Composable
fun PpnReportScreen(type: PpnReportType, onBack: () -> Unit = {}, onClose: () -> Unit = onBack) {
    // Defaults to the first of the current month through today.
    val dateFrom = remember { mutableStateOf(LocalDate.now().withDayOfMonth(1).toString()) }
    val dateTo = remember { mutableStateOf(LocalDate.now().toString()) }
    // Keyed on `type`, so switching between output and input PPN starts with empty rows and no
    // error.
    val rows = remember(type) { mutableStateOf<List<PpnReportRow>>(emptyList()) }
    val loadError = remember(type) { mutableStateOf<String?>(null) }

    // Any change of key cancels the running load and starts a new one.
    LaunchedEffect(type, dateFrom.value, dateTo.value) {
        // The state holders themselves are passed in, so the loader reads the dates and writes
        // `rows`.
        runCatching { loadPpnRows(type, DatabaseHelper.database, dateFrom, dateTo, rows) }
            .onSuccess { loadError.value = null }
            .onFailure {
                // Cancellation from a restart is rethrown so it is not shown as a load error.
                if (it is CancellationException) throw it
                // Clears rows from an earlier range so stale totals are not shown beside the
                // error.
                rows.value = emptyList()
                loadError.value = it.message ?: it.toString()
            }
    }
    // The party column header depends only on `type`, which also keys the grid below.
    val pihak = if (type == PpnReportType.KELUARAN) "Customer" else "Supplier"

    Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        CommonTopAppBar(title = type.title, subtitle = type.subtitle, onBack = onClose)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CustomDateInput(value = dateFrom.value, onValueChange = { dateFrom.value = it }, label = "Dari", modifier = Modifier.width(180.dp))
            CustomDateInput(value = dateTo.value, onValueChange = { dateTo.value = it }, label = "Sampai", modifier = Modifier.width(180.dp))
        }
        // Recomputed from the current rows on each recomposition.
        Text(
            "${rows.value.size} transaksi · DPP ${formatCurrency(rows.value.sumOf { it.dpp })} · PPN ${formatCurrency(rows.value.sumOf { it.ppnNominal })}",
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
        )
        loadError.value?.let {
            Text("Gagal memuat data: $it", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelLarge)
        }
        // Numeric columns pass the raw number alongside the formatted text.
        val grid = remember(type) {
            DataGridState<PpnReportRow>(
                listOf(
                    DataGridColumn("no", "No. Transaksi", 1f),
                    DataGridColumn("tanggal", "Tanggal", 1f),
                    DataGridColumn("pihak", pihak, 1.4f),
                    DataGridColumn("dpp", "DPP", 1f, DataGridAlign.AKHIR, DataGridTipe.ANGKA),
                    DataGridColumn("tarif", "Tarif", 0.5f, DataGridAlign.AKHIR, DataGridTipe.ANGKA),
                    DataGridColumn("ppn", "PPN", 1f, DataGridAlign.AKHIR, DataGridTipe.ANGKA),
                ),
                idBaris = { it.no },
                nilaiUntuk = { r, k ->
                    when (k) {
                        "no" -> DataGridNilai(r.no)
                        "tanggal" -> DataGridNilai(r.tanggal)
                        "pihak" -> DataGridNilai(r.namaPihak)
                        "dpp" -> DataGridNilai(formatCurrency(r.dpp), r.dpp)
                        "tarif" -> DataGridNilai("${formatThousandSeparator(r.ppnRate)}%", r.ppnRate)
                        "ppn" -> DataGridNilai(formatCurrency(r.ppnNominal), r.ppnNominal)
                        else -> DataGridNilai("")
                    }
                },
            )
        }
        // The empty text shows the error when there is one, otherwise the no-transactions message.
        DesktopDataGrid(state = grid, rows = rows.value, modifier = Modifier.fillMaxWidth().weight(1f), kosongJudul = loadError.value?.let { "Gagal memuat data: $it" } ?: "Tidak ada transaksi ber-PPN pada periode ini")
    }
}
