/*
 * Shows the discount override rows for a date range picked with two date inputs. By default the
 * range runs from the first day of the current month to today. Changing either date runs the
 * period query again and replaces the list, and any failure leaves the list empty. A summary line
 * shows the row count and the sum of selisih. A grid state, built once, turns each entity into the
 * display value for each column, while the rows themselves are passed to the grid on every
 * recomposition.
 */
package snr.keikopos.feature.laporan.diskoverride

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.DiskonOverrideEntity
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomDateInput
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.global.formatCurrency

/**
 * Diskon override: baris nota yang harganya diturunkan di luar aturan harga pada periode
 * terpilih, terbaru dulu, dengan alasan dan selisihnya, serta jumlah selisih.
 */
@Composable
fun DiskonOverrideScreen(onClose: () -> Unit) {
    // LocalDate.toString gives yyyy-MM-dd, so on any day of a month this starts at that month's
    // first day in the same text form that CustomDateInput edits and selectPeriode receives.
    var dari by remember { mutableStateOf(LocalDate.now().withDayOfMonth(1).toString()) }
    var sampai by remember { mutableStateOf(LocalDate.now().toString()) }
    var baris by remember { mutableStateOf<List<DiskonOverrideEntity>>(emptyList()) }

    // The effect is keyed on both strings, so editing either date cancels the running query and
    // starts a new one.
    LaunchedEffect(dari, sampai) {
        // runCatching turns any query error into an empty list, so the grid shows its empty title
        // instead of crashing.
        baris = runCatching { DatabaseHelper.database.diskonOverrideDao().selectPeriode(dari, sampai) }.getOrDefault(emptyList())
    }

    Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        CommonTopAppBar(title = "Diskon Override", subtitle = "Harga diturunkan di luar aturan harga", onBack = onClose)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CustomDateInput(value = dari, onValueChange = { dari = it }, label = "Dari", modifier = Modifier.width(180.dp))
            CustomDateInput(value = sampai, onValueChange = { sampai = it }, label = "Sampai", modifier = Modifier.width(180.dp))
        }
        // With no rows this reads 0 override and the formatted sum of 0.0.
        Text(
            "${baris.size} override · selisih ${formatCurrency(baris.sumOf { it.selisih })}",
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
        )
        // The state is remembered without keys because columns and the value mapping never change,
        // and the rows arrive separately on each recomposition.
        val grid = remember {
            // waktu keeps the first 19 characters of createdAt. barang joins only the non-null
            // code and name, so a null code shows the name alone. selisih carries the raw number
            // next to its formatted text for the ANGKA column. Unknown keys give empty text.
            DataGridState<DiskonOverrideEntity>(
                listOf(
                    DataGridColumn("waktu", "Waktu", 1.1f),
                    DataGridColumn("noTrx", "No. Transaksi", 1f),
                    DataGridColumn("barang", "Barang", 1.6f),
                    DataGridColumn("alasan", "Alasan", 2f),
                    DataGridColumn("selisih", "Selisih", 0.8f, DataGridAlign.AKHIR, DataGridTipe.ANGKA),
                ),
                idBaris = { it.id },
                nilaiUntuk = { o, k ->
                    when (k) {
                        "waktu" -> DataGridNilai(o.createdAt.take(19))
                        "noTrx" -> DataGridNilai(o.noTrx)
                        "barang" -> DataGridNilai(listOfNotNull(o.kodeBarang, o.namaBarang).joinToString(" - "))
                        "alasan" -> DataGridNilai(o.alasan.orEmpty())
                        "selisih" -> DataGridNilai(formatCurrency(o.selisih), o.selisih)
                        else -> DataGridNilai("")
                    }
                },
            )
        }
        // weight(1f) gives the grid all the height left in the Column below the header, inputs and
        // summary.
        DesktopDataGrid(state = grid, rows = baris, modifier = Modifier.fillMaxWidth().weight(1f), kosongJudul = "Tidak ada diskon override pada periode ini")
    }
}
