/*
 * A Compose screen for barcode labels. It loads the item master once, and the user searches and
 * taps items to build a selection map keyed by item code. It then passes that map, the label size,
 * the price toggle and the copy count to printBarcodes. The printer name and label size are read
 * from AppSettingService and written back on every change. The price toggle, copy count and
 * selection exist only in remembered state, so they reset when the screen leaves composition. The
 * snackbar's style comes from a shared level state that printBarcodes sets before each message.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.data.AppSettingKeys
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.hardware.LabelSize
import snr.keikopos.hardware.LabelSpec
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.BarangRepository

private const val REFRESH_PRINTER_OPTION = "Refresh Daftar Printer"

/**
 * Each display label pairs with the entry at the same index in BARCODE_MODE_VALUES, so both lists
 * must keep the same length and order.
 */
private val BARCODE_MODE_LABELS = listOf(
    "TSPL (Gap Otomatis)",
    "ESC/POS",
    "SBPL (SATO)",
    "Driver (Windows)"
)

private val BARCODE_MODE_VALUES = listOf(
    "TSPL",
    "ESC_POS",
    "SBPL",
    "DRIVER"
)

/**
 * Cetak Barcode: pilih barang dari master (klik untuk menambah satu label), ukuran label, harga
 * tampil atau tidak dan jumlah cetak, lalu cetak ke printer barcode setelan.
 */
class BarcodePrintScreen {

    // FlowRow is an experimental layout API, which is why the opt-in is needed. All state is
    // created with remember inside this function, so it is tied to this composable's lifetime.
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    fun ContentBody(onBack: () -> Unit) {
        val scope = rememberCoroutineScope()
        val snackbarHostState = remember { SnackbarHostState() }
        val level = remember { mutableStateOf(ToastLevel.Info) }
        val setelan = remember { AppSettingService() }
        // A null setting becomes an empty field rather than null, because the input needs a
        // String.
        var printer by remember { mutableStateOf(setelan.getBarcodePrinterType().orEmpty()) }
        // The stored size label is turned back into a LabelSize entry, so the chip that was last
        // picked starts selected.
        var ukuran by remember { mutableStateOf(LabelSize.fromLabel(setelan.getBarcodeLabelSize())) }
        var tampilHarga by remember { mutableStateOf(true) }
        // Kept as text so the field can be empty while the user types. It becomes a number only
        // when printing.
        var jumlahCetak by remember { mutableStateOf("1") }
        var cari by remember { mutableStateOf("") }
        var barang by remember { mutableStateOf<List<v_BarangModel>>(emptyList()) }
        // Each entry maps an item code to its item and the number of labels, so tapping the same
        // code again raises the count instead of adding a second row.
        val dipilih = remember { mutableStateMapOf<String, Pair<v_BarangModel, Int>>() }
        // Keyed on Unit, the load runs once when the screen enters composition. The query runs on
        // the IO dispatcher, and distinctBy keeps the first row per code so search results and
        // selection keys do not repeat.
        LaunchedEffect(Unit) {
            barang = withContext(Dispatchers.IO) { BarangRepository(DatabaseHelper.database).getVBarangListSemua() }.distinctBy { it.kode }
        }

        Box(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxSize()) {
                CommonTopAppBar(title = "Cetak Barcode", subtitle = "Label barcode barang", onBack = onBack)
                Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(CommonUiDimens.spacingMd),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                ) {
                    // Every keystroke is saved at once. A name that is blank after trimming is
                    // stored as null.
                    CustomInput(
                        value = printer,
                        onValueChange = {
                            printer = it
                            setelan.setItem(AppSettingKeys.BARCODE_PRINTER_NAME, it.trim().ifBlank { null })
                        },
                        label = "Printer Barcode",
                        supportingText = "Nama printer sistem (mis. antrean PDF), atau path folder/berkas PDF",
                    )
                    // One chip per LabelSize entry. Choosing one updates the view and saves its
                    // label as the setting.
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                        LabelSize.entries.forEach { u ->
                            FilterChip(
                                selected = u == ukuran,
                                onClick = {
                                    ukuran = u
                                    setelan.setItem(AppSettingKeys.BARCODE_LABEL_SIZE, u.label)
                                },
                                label = { Text(u.label) },
                            )
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                        Checkbox(checked = tampilHarga, onCheckedChange = { tampilHarga = it })
                        Text("Tampilkan Harga", style = MaterialTheme.typography.bodyMedium)
                        // Non-digits are dropped, so typing "1a2" leaves "12". An empty field
                        // later falls back to 1 copy.
                        CustomInput(
                            value = jumlahCetak,
                            onValueChange = { jumlahCetak = it.filter(Char::isDigit) },
                            label = "Jumlah Cetak",
                            modifier = Modifier.widthIn(max = 160.dp),
                        )
                    }
                    CustomInput(value = cari, onValueChange = { cari = it }, label = "Cari Barang")
                    // Matches are shown only for a non-blank query. The code or name is matched
                    // ignoring case, and at most the first 20 matches are listed.
                    if (cari.isNotBlank()) {
                        // Each tap adds one to the item's count: the first tap stores 1, a second
                        // tap on the same item stores 2.
                        barang.filter { it.kode.contains(cari, true) || it.nama.orEmpty().contains(cari, true) }.take(20).forEach { b ->
                            Text(
                                "${b.kode} — ${b.nama.orEmpty()}",
                                Modifier.fillMaxWidth().clickable { dipilih[b.kode] = b to ((dipilih[b.kode]?.second ?: 0) + 1) }
                                    .padding(vertical = CommonUiDimens.spacingXs),
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                    Text("Dipilih (${dipilih.size})", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                    // Hapus removes the whole entry, whatever its count, not just one label.
                    dipilih.values.forEach { (b, qty) ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            Text("${b.nama ?: b.kode}  × $qty", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                            TextButton(onClick = { dipilih.remove(b.kode) }) { Text("Hapus") }
                        }
                    }
                    // The button is disabled while nothing is selected, so printBarcodes is never
                    // started with an empty map from here.
                    CustomButton(
                        "Cetak",
                        onClick = {
                            scope.launch {
                                // Printing runs on the IO dispatcher inside the screen's coroutine
                                // scope, so the composition is not blocked while labels are sent.
                                withContext(Dispatchers.IO) {
                                    // The live selection map is passed, not a snapshot. A digit
                                    // string too large for Int makes toIntOrNull return null,
                                    // which falls back to 1.
                                    printBarcodes(snackbarHostState, dipilih, tampilHarga, LabelSpec.from(ukuran), level, jumlahCetak.toIntOrNull() ?: 1)
                                }
                            }
                        },
                        icon = Icons.Default.Print,
                        enabled = dipilih.isNotEmpty(),
                        fillMaxWidth = false,
                    )
                }
            }
            // The host sits over the content at the bottom and reads level.value when each
            // snackbar is drawn.
            SnackbarHost(
                snackbarHostState,
                Modifier.align(Alignment.BottomCenter).padding(CommonUiDimens.spacingMd),
            ) { CustomToastSnackbar(it, level.value) }
        }
    }
}
