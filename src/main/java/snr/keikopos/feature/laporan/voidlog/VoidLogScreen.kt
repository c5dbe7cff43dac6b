/*
 * Shows the cashier's void log. Whenever either date changes, the JualVoid records for the period
 * are read straight from the local database through the DAO. Filtering by user and type, and the
 * count and value summary, are then computed in memory on each recomposition. Each record's value
 * comes from nilai: a row with a positive qty counts qty × price, and otherwise the stored price
 * is taken as the whole amount.
 */
package snr.keikopos.feature.laporan.voidlog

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
import snr.keikopos.db.entities.JualVoidEntity
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomDateInput
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.global.formatCurrency

/**
 * Both sentinels are the first dropdown options and switch their filter off.
 */
private const val SEMUA_USER = "Semua user"
private const val SEMUA_JENIS = "Semua jenis"

/** Nilai satu catatan: nota batal (VOID) bernilai total notanya, baris keranjang qty × harga. */
private fun nilai(v: JualVoidEntity): Double = if (v.qty > 0) v.qty * v.hargaJual else v.hargaJual

/**
 * Log void: catatan JualVoid (nota batal VOID, baris keranjang dihapus REMOVE, harga/diskon
 * diubah EDIT) pada periode terpilih, terbaru dulu, bisa disaring menurut user dan jenis.
 */
@Composable
fun VoidLogScreen(onClose: () -> Unit) {
    // The default period runs from the first day of the current month to today, as ISO date
    // strings.
    var dari by remember { mutableStateOf(LocalDate.now().withDayOfMonth(1).toString()) }
    var sampai by remember { mutableStateOf(LocalDate.now().toString()) }
    var user by remember { mutableStateOf(SEMUA_USER) }
    var jenis by remember { mutableStateOf(SEMUA_JENIS) }
    var baris by remember { mutableStateOf<List<JualVoidEntity>>(emptyList()) }

    // The effect restarts on every edit of either date field, and any failure of the query leaves
    // an empty list.
    LaunchedEffect(dari, sampai) {
        baris = runCatching { DatabaseHelper.database.jualVoidDao().selectPeriode(dari, sampai) }.getOrDefault(emptyList())
    }
    // The user options are built from the loaded records. If the chosen user has no records in a
    // newly loaded period, the list shows nothing while that user stays selected.
    val tampil = baris.filter {
        (user == SEMUA_USER || it.operatorId == user) && (jenis == SEMUA_JENIS || it.type == jenis)
    }

    Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        CommonTopAppBar(title = "Log Void", subtitle = "Nota batal, item dihapus dan harga diubah di kasir", onBack = onClose)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CustomDateInput(value = dari, onValueChange = { dari = it }, label = "Dari", modifier = Modifier.width(180.dp))
            CustomDateInput(value = sampai, onValueChange = { sampai = it }, label = "Sampai", modifier = Modifier.width(180.dp))
            CustomExposedDropdown(
                value = user,
                label = "User",
                options = listOf(SEMUA_USER) + baris.map { it.operatorId }.filter { it.isNotEmpty() }.distinct().sorted(),
                onValueChange = { user = it },
                modifier = Modifier.width(200.dp),
            )
            CustomExposedDropdown(
                value = jenis,
                label = "Jenis",
                options = listOf(SEMUA_JENIS, "VOID", "REMOVE", "EDIT"),
                onValueChange = { jenis = it },
                modifier = Modifier.width(160.dp),
            )
        }
        Text(
            "${tampil.size} catatan · nilai ${formatCurrency(tampil.filter { it.type != "EDIT" }.sumOf { nilai(it) })}",
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
        )
        // The columns and mapping are fixed, so the state is remembered without keys. Rows are
        // identified by the entity id.
        val grid = remember {
            DataGridState<JualVoidEntity>(
                listOf(
                    DataGridColumn("waktu", "Waktu", 1.1f),
                    DataGridColumn("jenis", "Jenis", 0.6f),
                    DataGridColumn("noBukti", "No. Bukti", 1f),
                    DataGridColumn("barang", "Barang", 1.4f),
                    DataGridColumn("nilai", "Nilai", 0.8f, DataGridAlign.AKHIR, DataGridTipe.ANGKA),
                    DataGridColumn("customer", "Customer", 1f),
                    DataGridColumn("user", "User", 0.7f),
                    DataGridColumn("keterangan", "Keterangan", 2f),
                ),
                idBaris = { it.id },
                nilaiUntuk = { v, k ->
                    when (k) {
                        "waktu" -> DataGridNilai(v.createdAt.orEmpty())
                        "jenis" -> DataGridNilai(v.type)
                        "noBukti" -> DataGridNilai(v.noBukti)
                        "barang" -> DataGridNilai(listOfNotNull(v.kodeBarang, v.namaBarang).joinToString(" - "))
                        "nilai" -> DataGridNilai(formatCurrency(nilai(v)), nilai(v))
                        "customer" -> DataGridNilai(v.customer.orEmpty())
                        "user" -> DataGridNilai(v.operatorId)
                        "keterangan" -> DataGridNilai(v.keterangan.orEmpty())
                        else -> DataGridNilai("")
                    }
                },
            )
        }
        DesktopDataGrid(state = grid, rows = tampil, modifier = Modifier.fillMaxWidth().weight(1f), kosongJudul = "Tidak ada data void pada periode ini")
    }
}
