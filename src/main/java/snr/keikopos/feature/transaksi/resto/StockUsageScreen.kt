/*
 * Shows a screen where the user types a quantity used for each stock item, filters the list by
 * name or code, and saves every positive quantity as one stock-usage transaction. StockUsageScreen
 * loads the item list once from sumberDataStok and keeps the typed quantities in a map keyed by
 * item code. On save it turns that map into (code, location, qty) triples for catatPemakaianStok.
 * That function builds one header and numbered detail rows that share a number taken from the
 * current local time, then passes both to the repository. After a successful save the inputs are
 * cleared and the list is reloaded, while a busy flag blocks a second save until the first
 * finishes. The desktop layout uses a separate workspace view but shares the same state and save
 * steps.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Clock
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.global.AppState
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CommonGradientBackgroundAdaptive
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.portrait.StrukPalette
import snr.keikopos.models.StockUseHeadModel
import snr.keikopos.models.StockUseModel
import snr.keikopos.shared.repository.StockUseRepository
import snr.keikopos.ui2.transaksi.StockUsageWorkspaceView
import snr.keikopos.util.BackHandler

/**
 * Renders either the desktop workspace or the mobile column layout, and both read and write the
 * same remembered state.
 */
@Composable
fun StockUsageScreen(onBack: () -> Unit) {
    BackHandler { onBack() }
    val isWideScreen = AppState.isWideScreenState()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    /** Pencatatan pemakaian stok. */
    val repoPemakaian = LocalRepositorySwitcher.current.stockUseRepository
    /** Sumber data daftar barang. */
    val sumberStok = LocalRepositorySwitcher.current.sumberDataStok
    val stockDao = remember { DatabaseHelper.database.stockDao() }

    // State Data
    val listStock = remember { mutableStateOf<List<StockEntity>>(emptyList()) }
    val searchQuery = remember { mutableStateOf("") }

    // State Input Qty (Map: Kode -> Qty)
    val usageInputs = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Busy flag set before the save coroutine starts and cleared in finally, so a tap during a
    // save returns early and the flag resets even when saving fails.
    val sedangSimpan = remember { mutableStateOf(false) }

    // Load Data
    LaunchedEffect(Unit) {
        // The Unit key makes this load run only once, on first composition. If it fails, the list
        // stays empty and the error appears as a snackbar.
        try {
            listStock.value = sumberStok.stockSemua()
        } catch (e: Exception) {
            println("Error loading stock: ${e.message}")
            snackbarHostState.showSnackbar("Gagal memuat stok: ${e.message}")
        }
    }

    // Recomputed only when the query or the list changes. A blank query, including spaces only,
    // returns the whole list. Otherwise it does a case-insensitive substring match on name or
    // code, treating null as empty, so "kop" matches name "Kopi Susu" or code "KOP01".
    val filtered = remember(searchQuery.value, listStock.value) {
        if (searchQuery.value.isBlank()) listStock.value
        else listStock.value.filter {
            (it.nama ?: "").contains(searchQuery.value, ignoreCase = true) ||
                    (it.kode ?: "").contains(searchQuery.value, ignoreCase = true)
        }
    }

    if (CommonUiDimens.isDesktopLayoutActive()) {
        // True when at least one entry parses to a number above zero. For {"A":"", "B":"abc",
        // "C":"2"} it is true because of C, while entries holding only "0" or "-1" give false.
        val ada = usageInputs.value.values.any { it.isNotBlank() && (it.toDoubleOrNull() ?: 0.0) > 0.0 }
        androidx.compose.foundation.layout.Box(Modifier.fillMaxSize()) {
        StockUsageWorkspaceView(
            listStock = filtered,
            searchQuery = searchQuery.value,
            onSearchQueryChange = { searchQuery.value = it },
            usageInputs = usageInputs.value,
            onUsageChange = { kode, v -> usageInputs.value = usageInputs.value + (kode to v) },
            onSimpan = {
                if (sedangSimpan.value) return@StockUsageWorkspaceView
                sedangSimpan.value = true
                scope.launch {
                    // Keeps only entries whose text parses to a positive number, with the location
                    // always empty. For example, {"A":"1.5","B":"0","C":"x"} becomes
                    // [("A","",1.5)].
                    val baris = usageInputs.value.mapNotNull { (kode, teks) ->
                        val qty = teks.toDoubleOrNull() ?: 0.0
                        if (qty > 0.0) Triple(kode, "", qty) else null
                    }
                    try {
                        // The inputs are cleared and the list reloaded only after the repository
                        // save returns. If the save throws, the typed quantities remain for
                        // another attempt and the error is shown.
                        val jumlah = catatPemakaianStok(repoPemakaian, baris)
                        usageInputs.value = emptyMap()
                        listStock.value = sumberStok.stockSemua()
                        snackbarHostState.showSnackbar("Pemakaian stok tersimpan: $jumlah barang")
                    } catch (e: Exception) {
                        snackbarHostState.showSnackbar("Gagal menyimpan: ${e.message}")
                    } finally {
                        sedangSimpan.value = false
                    }
                }
            },
            canSimpan = ada,
            modifier = Modifier.fillMaxSize()
        )
        // Pesan simpan tampil juga di tata letak desktop.
        SnackbarHost(hostState = snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter).padding(CommonUiDimens.spacingMd))
        }
        // Ends the composable here so the mobile layout below is not drawn on desktop.
        return
    }

    // Mobile layout. On wide screens the column is capped at 60% of the width.
    CommonGradientBackgroundAdaptive(tabTag = DocTabs.isEnabled, modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier.then(if (isWideScreen.value) Modifier.fillMaxWidth(0.6f) else Modifier.fillMaxWidth()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            CommonTopAppBar(
                title = "Penggunaan Stok",
                subtitle = "Input stok yang dipakai hari ini",
                onBack = onBack,
                actions = {}
            )

            // 2. Search Bar
            CustomInput(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                placeholder = "Cari barang...",
                modifier = Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd)
            )

            Spacer(modifier = Modifier.height(CommonUiDimens.spacingSm))

            // 3. List Barang
            LazyColumn(
                modifier = Modifier.weight(1f).padding(horizontal = CommonUiDimens.spacingMd)
            ) {
                items(filtered) { stock ->
                    val kode = stock.kode ?: ""
                    Column(modifier = Modifier.fillMaxWidth().padding(vertical = CommonUiDimens.spacingSm)) {
                        // Falls back to the item code when the name is null.
                        Text(text = stock.nama ?: kode)
                        CustomInput(
                            value = usageInputs.value[kode] ?: "",
                            onValueChange = { teks -> usageInputs.value = usageInputs.value + (kode to teks) },
                            placeholder = "Qty",
                            modifier = Modifier.fillMaxWidth(if (isWideScreen.value) 0.5f else 1f)
                        )
                    }
                }
            }

            // 4. Tombol Simpan
            val ada = usageInputs.value.values.any { it.isNotBlank() && (it.toDoubleOrNull() ?: 0.0) > 0.0 }
            // Uses the same save steps as the desktop branch, and is enabled only when some entry
            // holds a positive number.
            CustomButton(
                text = "SIMPAN",
                onClick = {
                    if (sedangSimpan.value) return@CustomButton
                    sedangSimpan.value = true
                    scope.launch {
                        val baris = usageInputs.value.mapNotNull { (kode, teks) ->
                            val qty = teks.toDoubleOrNull() ?: 0.0
                            if (qty > 0.0) Triple(kode, "", qty) else null
                        }
                        try {
                            val jumlah = catatPemakaianStok(repoPemakaian, baris)
                            usageInputs.value = emptyMap()
                            listStock.value = sumberStok.stockSemua()
                            snackbarHostState.showSnackbar("Pemakaian stok tersimpan: $jumlah barang")
                        } catch (e: Exception) {
                            snackbarHostState.showSnackbar("Gagal menyimpan: ${e.message}")
                        } finally {
                            sedangSimpan.value = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd),
                enabled = ada,
                containerColor = StrukPalette.primaryAction,
                contentColor = StrukPalette.onPrimaryAction
            )
            Spacer(modifier = Modifier.height(CommonUiDimens.spacingMd))
        }
        // Placed inside the background after the column, so save and load messages appear in the
        // mobile layout.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.padding(CommonUiDimens.spacingMd),
            snackbar = { data -> Snackbar(snackbarData = data) }
        )
    }
}

/**
 * Left-pads with zeros to two characters, so 7 becomes "07" and 12 stays "12".
 */
private fun duaDigit(n: Int): String = n.toString().padStart(2, '0')

/**
 * Catat sesi pemakaian stok sebagai satu transaksi (header + detail).
 * Mengembalikan jumlah baris detail yang disimpan.
 */
suspend fun catatPemakaianStok(
    repo: StockUseRepository,
    barang: List<Triple<String, String, Double>>   // (kode, lokasi, qty)
): Int {
    // An empty list returns 0 without reading the clock or calling the repository.
    if (barang.isEmpty()) return 0

    // Uses the device's default time zone, so the stored time is local wall-clock time.
    val now = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())
    // Builds text in the form yyyy-MM-dd HH:mm:ss, padding every part except the year to two
    // digits.
    val tglStr = "${now.year}-${duaDigit(now.monthNumber)}-${duaDigit(now.dayOfMonth)} " +
        "${duaDigit(now.hour)}:${duaDigit(now.minute)}:${duaDigit(now.second)}"
    // Removing the dashes, space and colons leaves the digits yyyyMMddHHmmss, which give the
    // header id "SUH-…" and the transaction number "SU…".
    val suffix = tglStr.replace("-", "").replace(" ", "").replace(":", "")
    val noStkUse = "SU$suffix"

    val header = StockUseHeadModel(
        id = "SUH-$suffix",
        noStkUse = noStkUse,
        tglStkUse = tglStr,
    )

    // Detail rows are numbered from 1 in input order. Their ids take the form number-1, number-2,
    // and so on, and price is fixed at 0.0.
    val details = barang.mapIndexed { index, (kode, lokasi, qty) ->
        StockUseModel(
            id = "$noStkUse-${index + 1}",
            noStkUse = noStkUse,
            idxStkUse = index + 1,
            tglStkUse = tglStr,
            kodeStock = kode,
            lokasi = lokasi,
            qtyUse = qty,
            harga = 0.0,
        )
    }

    // Header and details go to the repository in one call. The returned count equals the input
    // size, because mapIndexed produces exactly one detail per triple.
    repo.saveTransaction(header, details)
    return details.size
}
