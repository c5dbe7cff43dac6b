/*
 * Screen for printing price labels from a queue stored through `LabelQueueRepository` and mirrored
 * into a `SnapshotStateList` that the UI renders. Entries come from a typed or scanned code, or
 * from one or several goods picked in the finder modal. Each row's quantity can be edited and the
 * row deleted. "Cetak Semua" prints the whole queue either as label images or as ESC/POS text,
 * depending on the selected chip, and "Kosongkan" clears it. The queue is loaded once when the
 * screen enters composition, and reloads replace the list's contents in place so every reader of
 * the same list sees the change.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Print
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.LabelQueueEntity
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatInputNumber
import snr.keikopos.shared.repository.LabelQueueRepository
import snr.keikopos.feature.transaksi.penjualan.ui.FindBarangModal

/**
 * Cetak Label Harga: antrian label (scan atau ketik kode barang), jumlah label per barang, lalu
 * cetak semua ke printer barcode setelan — sebagai gambar label harga, atau teks ESC/POS.
 */
class LabelHargaPrintScreen {

    /** Masukkan satu label [kode] ke antrian; barang yang sudah menunggu bertambah jumlahnya. */
    suspend fun tambahKeAntrian(repo: LabelQueueRepository, kode: String, nama: String?, harga: Double?) {
        // A null name falls back to the code and a null price to 0.0; the repository call runs on
        // IO.
        withContext(Dispatchers.IO) { repo.tambah(kode, nama ?: kode, harga ?: 0.0) }
    }

    /** Muat ulang antrian dari DB. */
    object ContentBody {
        /**
         * Reads on IO, then clears and refills the same list instance on the caller's context, so
         * composables holding this list recompose without getting a new reference.
         */
        suspend fun muatUlang(repo: LabelQueueRepository, antrian: SnapshotStateList<LabelQueueEntity>) {
            val isi = withContext(Dispatchers.IO) { repo.semua() }
            antrian.clear()
            antrian.addAll(isi)
        }
    }

    companion object {
        /**
         * Forwards to `ContentBody.muatUlang` with the same arguments.
         */
        suspend fun contentBodyMuatUlang(repo: LabelQueueRepository, antrian: SnapshotStateList<LabelQueueEntity>) =
            ContentBody.muatUlang(repo, antrian)

        /**
         * Sets the toast level that the `SnackbarHost` content reads.
         */
        fun contentBodySetLevel(level: MutableState<ToastLevel>, nilai: ToastLevel) {
            level.value = nilai
        }
    }

    /**
     * Each remembered value below survives recomposition but not leaving the screen.
     */
    @Composable
    fun ContentBody(onBackRequested: () -> Unit) {
        val scope = rememberCoroutineScope()
        val snackbar = remember { SnackbarHostState() }
        val level = remember { mutableStateOf(ToastLevel.Info) }
        val sedangCetak = remember { mutableStateOf(false) }
        val appSetting = remember { AppSettingService() }
        val repo = remember { LabelQueueRepository(DatabaseHelper.database) }
        val antrian = remember { mutableStateListOf<LabelQueueEntity>() }
        var kode by remember { mutableStateOf("") }
        var modeEscPos by remember { mutableStateOf(false) }
        var cariBarang by remember { mutableStateOf(false) }
        // Keyed on `Unit`, so the queue load runs once on first composition and not again on
        // recomposition.
        LaunchedEffect(Unit) { ContentBodyLoadQueue(repo, antrian).execute() }

        Box(Modifier.fillMaxSize()) {
            Column(Modifier.fillMaxSize()) {
                CommonTopAppBar(title = "Cetak Label Harga", subtitle = "Antrian label harga barang", onBack = onBackRequested)
                Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(CommonUiDimens.spacingMd),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                        CustomInput(value = kode, onValueChange = { kode = it }, label = "Scan / Kode Barang", modifier = Modifier.weight(1f))
                        // The field is cleared before the launch, so the next scan starts empty.
                        // Blank input is dropped without a call.
                        CustomButton(
                            "Tambah",
                            onClick = {
                                val k = kode
                                kode = ""
                                if (k.isNotBlank()) scope.launch { contentBodyAddByScan(k, snackbar, this@LabelHargaPrintScreen, repo, level, antrian) }
                            },
                            icon = Icons.Default.Add,
                            fillMaxWidth = false,
                        )
                        CustomOutlinedButton("Cari", onClick = { cariBarang = true })
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                        // Both chips write one boolean, so exactly one mode is selected at any
                        // time.
                        FilterChip(selected = !modeEscPos, onClick = { modeEscPos = false }, label = { Text("Gambar Label") })
                        FilterChip(selected = modeEscPos, onClick = { modeEscPos = true }, label = { Text("ESC/POS") })
                    }
                    Text("Antrian (${antrian.size})", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                    antrian.forEach { baris ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                            // Name and price formatted by `formatInputNumber`, prefixed with "Rp".
                            Text("${baris.namaBarang} — Rp${formatInputNumber(baris.harga)}", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                            // Rebuilt only when the row entity changes, so recomposition does not
                            // make a new handler each time.
                            val ubahQty = remember(baris) { UbahQtyHandlerRow(scope, repo, baris, antrian) }
                            CustomInput(
                                value = baris.qty.toString(),
                                onValueChange = { teks -> teks.filter(Char::isDigit).toIntOrNull()?.let { if (it > 0) ubahQty(it) } },
                                label = "Jumlah",
                                modifier = Modifier.widthIn(max = 100.dp),
                            )
                            // The delete handler is remembered per row, like the quantity handler.
                            TextButton(onClick = remember(baris) { HapusHandlerRow(scope, repo, baris, antrian) }) { Text("Hapus") }
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                        CustomButton(
                            "Cetak Semua",
                            onClick = {
                                scope.launch {
                                    // The whole print call runs on IO; the button is disabled
                                    // while `sedangCetak` is true or the queue is empty.
                                    withContext(Dispatchers.IO) { cetakSemua(modeEscPos, antrian, appSetting, snackbar, sedangCetak, level) }
                                }
                            },
                            icon = Icons.Default.Print,
                            isLoading = sedangCetak.value,
                            enabled = antrian.isNotEmpty() && !sedangCetak.value,
                            fillMaxWidth = false,
                        )
                        CustomOutlinedButton(
                            "Kosongkan",
                            onClick = { scope.launch { kosongkanAntrian(repo, snackbar, antrian, level) { r, a -> ContentBody.muatUlang(r, a) } } },
                            enabled = antrian.isNotEmpty(),
                        )
                    }
                }
            }
            // The snackbar draws over the content at the bottom, coloured by `level`.
            SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).padding(CommonUiDimens.spacingMd)) { CustomToastSnackbar(it, level.value) }
            // Pencari barang: satu barang (contentBodyAddItem) atau beberapa yang ditandai (contentBodyAddHasil) masuk antrian.
            FindBarangModal(
                visible = cariBarang, onClose = { cariBarang = false },
                onSelect = { b -> scope.launch { contentBodyAddItem(this@LabelHargaPrintScreen, repo, b, antrian) } },
                multiSelect = true,
                onMultiSelect = { hasil -> scope.launch { contentBodyAddHasil(hasil, this@LabelHargaPrintScreen, repo, antrian) } },
            )
        }
    }
}
