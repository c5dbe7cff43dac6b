/*
 * Shows a bottom sheet of report filters, plus smaller search sheets that open on top of it to
 * pick a supplier, customer, item or unit. The caller owns every filter value: values come in as
 * strings, and each change goes back out through a callback. On the way out, small handlers turn
 * "kode - nama" labels back into codes, keep the Dari/Sampai range in order through
 * selaraskanRentangTanggal, or copy ProfilPajak with one field changed. Each search sheet is shown
 * while its MutableState flag is true, and a pick clears that flag. The TAMPILKAN and EXCEL
 * buttons pass their output kind to onExport.
 */
package snr.keikopos.feature.laporan

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.ui.semantics.Role
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.global.CustomExposedDropdown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.datetime.LocalDate
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.JenisEntity
import snr.keikopos.db.entities.LokasiEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.laporan.pajak.BentukWp
import snr.keikopos.feature.laporan.pajak.LampiranPajak
import snr.keikopos.feature.laporan.pajak.MetodePph
import snr.keikopos.feature.laporan.pajak.ProfilPajak
import snr.keikopos.feature.laporan.pajak.ProgresPajak
import snr.keikopos.feature.laporan.pajak.SkemaPpn
import snr.keikopos.feature.laporan.penjualan.jumlahHariBulan
import snr.keikopos.feature.shared.CariBarang
import snr.keikopos.feature.shared.CariCustomer
import snr.keikopos.feature.shared.CariSupplier
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDateInput
import snr.keikopos.global.CustomInput
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.ui2.theme.ErpColorPalette
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange

/**
 * Checks only the shape yyyy-MM-dd: four digits, dash, two digits, dash, two digits. It does not
 * check that the date exists, so month "13" or day "40" still match.
 */
private val POLA_TANGGAL_PENUH = Regex("""\d{4}-\d{2}-\d{2}""")

/**
 * Dialog filter laporan — bottom sheet.
 */
@Composable
fun ReportFilterDialog(
    reportName: String,
    config: FilterConfig,
    sessionManager: SessionManager,

    dari: String, sampai: String,
    selectedJenis: String, selectedLokasi: String,
    selectedSupplier: String, selectedCustomer: String, selectedBarang: String,
    selectedSort: String, selectedUserId: String, selectedStatus: String,
    selectedCompareMode: Boolean = false,
    onCompareModeChange: ((Boolean) -> Unit)? = {},
    selectedAkun   : String? = "",
    onAkunChange   : ((String) -> Unit)? = {},
    profilPajak    : ProfilPajak? = ProfilPajak(),
    onProfilPajakChange : ((ProfilPajak) -> Unit)? = {},
    progresPajak   : ProgresPajak? = null,

    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    onJenisChange: (String) -> Unit,
    onLokasiChange: (String) -> Unit,
    onSupplierClick: () -> Unit,
    onCustomerClick: () -> Unit,
    onBarangClick: () -> Unit,
    onSortChange: (String) -> Unit,
    onUserIdChange: (String) -> Unit,
    onStatusChange: (String) -> Unit,
    selectedTipeProduksi : String? = "",
    onTipeProduksiChange : ((String) -> Unit)? = {},
    selectedMutasiFilter : String? = "ADA_MUTASI",
    onMutasiFilterChange : ((String) -> Unit)? = {},
    selectedTipeCustomer : String? = "",
    onTipeCustomerChange : ((String) -> Unit)? = {},
    selectedUnit : String? = "",
    onUnitChange : ((String) -> Unit)? = {},
    selectedBarangKode : String? = "",
    selectedBarcode: String? = "",
    onBarcodeChange: ((String) -> Unit)? = {},
    selectedNoDo   : String? = "",
    onNoDoChange   : ((String) -> Unit)? = {},
    selectedMinAge : String? = "",
    onMinAgeChange : ((String) -> Unit)? = {},
    sembunyikanStokSistem: Boolean = false,
    onSembunyikanStokSistemChange: ((Boolean) -> Unit)? = {},
    onExport: (String) -> Unit,
    onDismiss: () -> Unit,
    onSupplierSelect: (SupplierModel) -> Unit,
    onCustomerSelect: (CustomerModel) -> Unit,
    onBarangSelect: (v_BarangModel) -> Unit
) {
    val erp = rememberErpColors()
    // remember keeps one database reference for the whole time the dialog is composed, so the DAO
    // flows below are not asked for again on every recomposition.
    val db  = remember { DatabaseHelper.database }
    // Each of these flags controls one search sheet. ReportFilterContent sets a flag to true to
    // open its sheet, and the sheet's close or select handler sets it back to false.
    val showSupplierSearch = remember { mutableStateOf(false) }
    val showCustomerSearch = remember { mutableStateOf(false) }
    val showBarangSearch   = remember { mutableStateOf(false) }
    // State untuk bottom-sheet pencarian unit per-item
    val showUnitSearch    = remember { mutableStateOf(false) }
    // The text typed into the unit search. Dismissing the sheet, confirming a unit and pressing
    // Tutup all reset it to "", so the sheet always reopens with an empty query.
    val unitSearchQuery   = remember { mutableStateOf("") }
    // Decides where a picked unit key goes: "barcode" sends it to onBarcodeChange, and any other
    // value, including this default "unit", sends it to onUnitChange. unitSearchIcon switches it
    // to "barcode" before it opens the sheet.
    val unitSearchMode    = remember { mutableStateOf("unit") }
    // Sheet filter utama dan sheet pencarian (terbuka di atasnya) masing-masing punya sheetState:
    // dua bottom sheet yang tampil bersamaan dengan satu state saling merebut posisinya.
    val sheetState  = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // All four search sheets use this single state. Each sheet is only composed while its own flag
    // is true.
    val searchSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // collectAsState() — reaktif, otomatis refresh saat data berubah di DB.
    val jenisOptions  = db.jenisDao().selectAll().collectAsState(initial = emptyList())
    // Both lists start empty, so until the database emits, the Jenis dropdown offers only "Semua"
    // and the Lokasi dropdown only its empty "Semua Lokasi" entry.
    val lokasiOptions = db.lokasiDao().selectAll().collectAsState(initial = emptyList())

    // ── Auto-select jenis pertama yang ADA barangnya ────────────────────
    // Hanya untuk laporan "Daftar Produk" dan "Stok".
    val autoSelectFirstJenis = reportName == "Daftar Produk" || reportName == "Stok"
    // The keys are the jenis list and the report-type flag, not selectedJenis. So after the user
    // picks "Semua", nothing is auto-selected again until the jenis flow emits a new list.
    LaunchedEffect(jenisOptions.value, autoSelectFirstJenis) {
        // All four conditions must hold. The caller has not chosen a jenis yet, the list has
        // loaded, the Jenis field is shown, and the report is one of the two named above.
        if (
            selectedJenis.isEmpty() &&
            jenisOptions.value.isNotEmpty() &&
            config.showJenis &&
            autoSelectFirstJenis
        ) {
            // Set kategori yang benar-benar dipakai oleh minimal 1 barang
            val jenisAdaBarang = try {
                // Collects the set of jenis codes that at least one item uses. Items with a null
                // or blank jenis are left out.
                DatabaseHelper.sumberDataStok.vBarangSemua()
                    .mapNotNull { it.jenis?.takeIf { k -> k.isNotBlank() } }
                    .toSet()
            } catch (e: Exception) {
                // If reading the items fails, the set is empty, so no option matches and nothing
                // is auto-selected.
                emptySet()
            }

            // Pilih kategori pertama yang match
            val kodeTerpilih = jenisOptions.value
                .firstOrNull { it.kode in jenisAdaBarang }
                ?.kode
            // Matches in the order of the jenis list. For example, if the options are A, B, C and
            // items use only C and B, B is chosen. If nothing matches, selectedJenis stays "".
            if (kodeTerpilih != null) onJenisChange(kodeTerpilih)
        }
    }

    if (showSupplierSearch.value) {
        // The search sheets take 60% of the height, capped at 720dp. The main filter sheet stays
        // underneath with its own sheetState.
        CommonResponsiveSheet(
            isVisible = showSupplierSearch.value,
            onDismiss = { showSupplierSearch.value = false },
            sheetState = searchSheetState,
            heightFraction = 0.6f,
            maxHeight = 720.dp,
        ) {
            // 📌 List supplier
            supplierSearchSection(onSupplierSelect, showSupplierSearch)
        }
    }

    if (showCustomerSearch.value) {
        CommonResponsiveSheet(
            isVisible = showCustomerSearch.value,
            onDismiss = { showCustomerSearch.value = false },
            sheetState = searchSheetState,
            heightFraction = 0.6f,
            maxHeight = 720.dp,
        ) {
            // 📌 List customer
            customerSearchSection(onCustomerSelect, showCustomerSearch)
        }
    }

    if (showBarangSearch.value) {
        CommonResponsiveSheet(
            isVisible = showBarangSearch.value,
            onDismiss = { showBarangSearch.value = false },
            sheetState = searchSheetState,
            heightFraction = 0.6f,
            maxHeight = 720.dp,
        ) {
            // 📌 List barang
            barangSearchSection(onBarangSelect, showBarangSearch)
        }
    }

    // Each search sheet is composed only while its flag is true. Content receives the flag so a
    // selection can close the sheet. They share one sheetState, apart from the main sheet's.
    if (showUnitSearch.value) {
        // On dismiss, the query is also cleared. A null selectedBarangKode becomes "", and null
        // callbacks become no-ops, so a pick then only closes the sheet.
        CommonResponsiveSheet(
            isVisible = showUnitSearch.value,
            onDismiss = { showUnitSearch.value = false; unitSearchQuery.value = "" },
            sheetState = searchSheetState,
            heightFraction = 0.5f,
        ) {
            // Bottom sheet pilih unit dari DB untuk barang tertentu
            reportFilterDialogLambda40(
                selectedBarangKode ?: "",
                erp,
                onBarcodeChange ?: {},
                onUnitChange ?: {},
                unitSearchQuery,
                unitSearchMode,
                showUnitSearch,
            )
        }
    }

    // ── Variabel yang dikomputasi di LUAR column composable ──
    val minAgeOptions = emptyList<Pair<String, String>>()
    // isVisible is always true here, so this composable never hides the main sheet itself; closing
    // is only reported through onDismiss. The content lambda passes its ColumnScope as `this` so
    // the form can use weight inside the sheet.
    CommonResponsiveSheet(
        isVisible = true,
        onDismiss = onDismiss,
        sheetState = sheetState,
        heightFraction = 1f,
        maxHeight = 640.dp,
        content = {
            ReportFilterContent(
                reportName,
                config,
                dari,
                sampai,
                onDariChange,
                onSampaiChange,
                erp,
                selectedJenis,
                onJenisChange,
                selectedLokasi,
                onLokasiChange,
                selectedUnit,
                onUnitChange,
                selectedSort,
                onSortChange,
                selectedAkun,
                onAkunChange,
                db,
                selectedUserId,
                onUserIdChange,
                selectedStatus,
                onStatusChange,
                selectedTipeProduksi,
                onTipeProduksiChange,
                selectedMutasiFilter,
                onMutasiFilterChange,
                selectedTipeCustomer,
                onTipeCustomerChange,
                selectedMinAge,
                onMinAgeChange,
                sembunyikanStokSistem,
                onSembunyikanStokSistemChange,
                selectedBarcode,
                onBarcodeChange,
                selectedNoDo,
                onNoDoChange,
                onCompareModeChange,
                profilPajak,
                onProfilPajakChange,
                sessionManager,
                jenisOptions,
                lokasiOptions,
                selectedSupplier,
                showSupplierSearch,
                selectedCustomer,
                showCustomerSearch,
                selectedBarang,
                showBarangSearch,
                unitSearchMode,
                showUnitSearch,
                selectedCompareMode,
                progresPajak,
                onDismiss,
                onExport,
                this
            )
        },
    )
}

/**
 * Menjaga rentang tanggal laporan tetap valid: "Dari" tidak boleh melewati "Sampai".
 * Kalau terbalik, sisi lainnya disesuaikan mengikuti sisi yang diubah.
 *
 * @param ubahDari true = sisi yang diubah "Dari" (Sampai mengikuti), false = yang diubah "Sampai"
 *                 (Dari mengikuti). Jam lama pada sisi yang mengikuti dipertahankan.
 */
fun selaraskanRentangTanggal(
    dariBaru: String,
    sampaiBaru: String,
    ubahDari: Boolean
): Pair<String, String> {
    // Only the first ten characters, the date part, are compared. Any time suffix such as "
    // 23:59:59" does not affect the order. Zero-padded yyyy-MM-dd strings sort as text in the same
    // order as in time, so <= on strings is enough.
    val d = dariBaru.take(10)
    val s = sampaiBaru.take(10)
    // Kalau salah satu format belum lengkap, jangan coba-coba sesuaikan —
    // cukup terima apa adanya.
    if (!tanggalPenuh(d) || !tanggalPenuh(s)) return dariBaru to sampaiBaru

    // Sudah konsisten? Biarkan apa adanya, termasuk komponen jam/menit/detik-nya.
    if (d <= s) return dariBaru to sampaiBaru

    // Dari > Sampai. Bawa sisi lainnya mengikuti, dengan jam lama disalin persis.
    val sufiksDari = if (dariBaru.length > 10) dariBaru.substring(10) else ""
    // A suffix is everything after the tenth character, so a side with no time part has an empty
    // suffix.
    val sufiksSampai = if (sampaiBaru.length > 10) sampaiBaru.substring(10) else ""
    // For example, if the user sets Dari to day 10 while Sampai is day 1 of the same month with "
    // 23:59:59", Sampai becomes day 10 and keeps " 23:59:59". Equal dates never get here, even if
    // Dari's time is later than Sampai's.
    return if (ubahDari) {
        // The date from the edited side is joined to the following side's old time suffix, so an
        // end-of-day Sampai stays end-of-day. In the else branch, Dari takes Sampai's date and
        // keeps its own suffix.
        dariBaru to (d + sufiksSampai)  // Sampai ikut Dari yang dipilih
    } else {
        (s + sufiksDari) to sampaiBaru  // Dari ikut Sampai yang dipilih
    }
}

/**
 * matches() needs the whole string to fit the pattern, so callers pass the ten-character date part
 * and not the full value.
 */
private fun tanggalPenuh(nilai: String): Boolean = nilai.matches(POLA_TANGGAL_PENUH)

/**
 * These get/set pairs only read or write .value of the state passed in. Writing .value makes every
 * composable that reads that state recompose, which is how the sheets open and close and the
 * dropdowns update.
 */
private fun getSearchResults(searchResults: MutableState<List<BarangUnitEntity>>): List<BarangUnitEntity> { return searchResults.value }
private fun setSearchResults(searchResults: MutableState<List<BarangUnitEntity>>, value: List<BarangUnitEntity>) { searchResults.value = value }

private fun getSearchedLimit(searchedLimit: MutableState<Int>): Int { return searchedLimit.value }
private fun setSearchedLimit(searchedLimit: MutableState<Int>, value: Int) { searchedLimit.value = value }

private fun getPerTahun(perTahun: MutableState<Boolean>): Boolean { return perTahun.value }
private fun setPerTahun(perTahun: MutableState<Boolean>, value: Boolean) { perTahun.value = value }

private fun getSelectedYear(selectedYear: MutableState<String>): String { return selectedYear.value }
private fun setSelectedYear(selectedYear: MutableState<String>, value: String) { selectedYear.value = value }

private fun getSelectedBulan(selectedBulan: MutableState<String>): String { return selectedBulan.value }
private fun setSelectedBulan(selectedBulan: MutableState<String>, value: String) { selectedBulan.value = value }

private fun getSelectedPeriod(selectedPeriod: MutableState<String>): String { return selectedPeriod.value }
private fun setSelectedPeriod(selectedPeriod: MutableState<String>, value: String) { selectedPeriod.value = value }

private fun getSelectedUnitLabel(selectedUnitLabel: MutableState<String>): String { return selectedUnitLabel.value }
private fun setSelectedUnitLabel(selectedUnitLabel: MutableState<String>, value: String) { selectedUnitLabel.value = value }

private fun getAkunOptions(akunOptions: MutableState<List<Pair<String, String>>>): List<Pair<String, String>> { return akunOptions.value }
private fun setAkunOptions(akunOptions: MutableState<List<Pair<String, String>>>, value: List<Pair<String, String>>) { akunOptions.value = value }

private fun getUserOptions(userOptions: MutableState<List<UserEntity>>): List<UserEntity> { return userOptions.value }
private fun setUserOptions(userOptions: MutableState<List<UserEntity>>, value: List<UserEntity>) { userOptions.value = value }

private fun getTipeCustomerOptions(tipeCustomerOptions: MutableState<List<Pair<String, String>>>): List<Pair<String, String>> { return tipeCustomerOptions.value }
private fun setTipeCustomerOptions(tipeCustomerOptions: MutableState<List<Pair<String, String>>>, value: List<Pair<String, String>>) { tipeCustomerOptions.value = value }

private fun getNoDoOptions(noDoOptions: MutableState<List<String>>): List<String> { return noDoOptions.value }
private fun setNoDoOptions(noDoOptions: MutableState<List<String>>, value: List<String>) { noDoOptions.value = value }

private fun getSelectedComparison(selectedComparison: MutableState<String>): String { return selectedComparison.value }
private fun setSelectedComparison(selectedComparison: MutableState<String>, value: String) { selectedComparison.value = value }

private fun getShowSupplierSearch(showSupplierSearch: MutableState<Boolean>): Boolean { return showSupplierSearch.value }
private fun setShowSupplierSearch(showSupplierSearch: MutableState<Boolean>, value: Boolean) { showSupplierSearch.value = value }

private fun getShowCustomerSearch(showCustomerSearch: MutableState<Boolean>): Boolean { return showCustomerSearch.value }
private fun setShowCustomerSearch(showCustomerSearch: MutableState<Boolean>, value: Boolean) { showCustomerSearch.value = value }

private fun getShowBarangSearch(showBarangSearch: MutableState<Boolean>): Boolean { return showBarangSearch.value }
private fun setShowBarangSearch(showBarangSearch: MutableState<Boolean>, value: Boolean) { showBarangSearch.value = value }

private fun getShowUnitSearch(showUnitSearch: MutableState<Boolean>): Boolean { return showUnitSearch.value }
private fun setShowUnitSearch(showUnitSearch: MutableState<Boolean>, value: Boolean) { showUnitSearch.value = value }

private fun getUnitSearchQuery(unitSearchQuery: MutableState<String>): String { return unitSearchQuery.value }
private fun setUnitSearchQuery(unitSearchQuery: MutableState<String>, value: String) { unitSearchQuery.value = value }

private fun getUnitSearchMode(unitSearchMode: MutableState<String>): String { return unitSearchMode.value }
private fun setUnitSearchMode(unitSearchMode: MutableState<String>, value: String) { unitSearchMode.value = value }

/**
 * These are read-only: the State objects come from collectAsState, so only new database emissions
 * change them.
 */
private fun getJenisOptions(jenisOptions: State<List<JenisEntity>>): List<JenisEntity> { return jenisOptions.value }
private fun getLokasiOptions(lokasiOptions: State<List<LokasiEntity>>): List<LokasiEntity> { return lokasiOptions.value }

private fun ignoreBoolean(value: Boolean) {}
private fun ignoreString(value: String) {}
private fun ignoreProfilPajak(value: ProfilPajak) {}

// Sheet content for the supplier, customer and item pickers, plus the unit search handlers.
@Composable
private fun ColumnScope.supplierSearchSection(
  onSupplierSelect: (SupplierModel) -> Unit,
  showSupplierSearch: MutableState<Boolean>) {
  // Closing and picking both clear the flag. On a pick, the caller's callback runs first and the
  // flag is cleared after, so the choice is delivered before the sheet leaves composition.
  CariSupplier(
    onClose = { setShowSupplierSearch(showSupplierSearch, false) },
    onSelect = {
      onSupplierSelect(it)
      setShowSupplierSearch(showSupplierSearch, false)
    },
  )
}

@Composable
private fun ColumnScope.customerSearchSection(
  onCustomerSelect: (CustomerModel) -> Unit,
  showCustomerSearch: MutableState<Boolean>) {
  // Same order as the supplier picker: the caller gets the customer first, then the sheet closes.
  CariCustomer(
    onClose = { setShowCustomerSearch(showCustomerSearch, false) },
    onSelect = {
      onCustomerSelect(it)
      setShowCustomerSearch(showCustomerSearch, false)
    },
  )
}

@Composable
private fun ColumnScope.barangSearchSection(
  onBarangSelect: (v_BarangModel) -> Unit,
  showBarangSearch: MutableState<Boolean>) {
  // Same order again for items: onBarangSelect runs, then the flag is cleared.
  CariBarang(
    onClose = { setShowBarangSearch(showBarangSearch, false) },
    onSelect = {
      onBarangSelect(it)
      setShowBarangSearch(showBarangSearch, false)
    },
  )
}

/**
 * Writing the query changes one of the LaunchedEffect keys in the unit sheet, which restarts the
 * search for the new text.
 */
private fun unitSearchQueryChanged(unitSearchQuery: MutableState<String>, it: String) {
  setUnitSearchQuery(unitSearchQuery, it)
}

// Applies the picked unit key as barcode or unit depending on the search mode, then closes the search.
internal fun onUnitSearchConfirm(
  onBarcodeChange: (String) -> Unit,
  unitKey: String,
  onUnitChange: (String) -> Unit,
  unitSearchMode: MutableState<String>,
  showUnitSearch: MutableState<Boolean>,
  unitSearchQuery: MutableState<String>) {
  // The mode must equal "barcode" exactly; any other value routes the key to the unit callback.
  if (getUnitSearchMode(unitSearchMode) == "barcode") onBarcodeChange(unitKey) else onUnitChange(unitKey)
  // Closing the sheet and clearing the query here matches what dismiss and Tutup do, so all three
  // ways out leave the same state.
  setShowUnitSearch(showUnitSearch, false)
  setUnitSearchQuery(unitSearchQuery, "")
}

// Builds the unit search results list: one row per matching unit, or an
// empty-state message when a query was typed but nothing matched.
private fun unitSearchResultsContent(
    itemsScope: LazyListScope,
    unitSearchQueryDelegate: MutableState<String>,
    showUnitSearchDelegate: MutableState<Boolean>,
    unitSearchModeDelegate: MutableState<String>,
    searchResultsDelegate: MutableState<List<BarangUnitEntity>>,
    onUnitChange: (String) -> Unit,
    onBarcodeChange: (String) -> Unit,
    erp: ErpColorPalette
) {
    // The list is read once here to fix the row count. Each row gets the state holder and its
    // index, not the entity.
    val searchResults = getSearchResults(searchResultsDelegate)
    // One lazy row per result. The count matches the size read above.
    itemsScope.items(
        count = searchResults.size
    ) { index ->
        reportFilterUnitItem(
            erp = erp,
            onBarcodeChange = onBarcodeChange,
            onUnitChange = onUnitChange,
            searchResults = searchResultsDelegate,
            unitSearchMode = unitSearchModeDelegate,
            showUnitSearch = showUnitSearchDelegate,
            unitSearchQuery = unitSearchQueryDelegate,
            idx = index
        )
    }
    // Show "no result" row
    if (getSearchResults(searchResultsDelegate).isEmpty() && getUnitSearchQuery(
            unitSearchQueryDelegate
        ).isNotBlank()
    ) {
        // The "no match" row appears only when results are empty and the query is not blank. An
        // empty query with no results shows nothing.
        itemsScope.item {
            Text(
                "Tidak ada unit yang cocok",
                style = MaterialTheme.typography.bodySmall,
                color =
                    if (CommonUiDimens.isDesktopLayoutActive()) erp.textSecondary
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(
                    horizontal = 4.dp,
                    vertical = 8.dp
                )
            )
        }
    }
}

// Content of the "Cari Unit" sheet: its title, search input, hint text, the scrollable unit
// list and the close button.
@Composable
private fun ColumnScope.reportFilterDialogLambda40(
    selectedBarangKode: String,
    erp: ErpColorPalette,
    onBarcodeChange: (String) -> Unit,
    onUnitChange: (String) -> Unit,
    unitSearchQuery: MutableState<String>,
    unitSearchMode: MutableState<String>,
    showUnitSearch: MutableState<Boolean>,
) {
    // Padding and 8dp spacing between title, input, hint, list and button.
    Column(
        modifier = Modifier.padding(16.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("Cari Unit", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)

        // Results live only while the sheet is composed. Closing the sheet clears its flag, which
        // removes this state, so results are empty on the next open until the search runs.
        val searchResults = remember { mutableStateOf(emptyList<BarangUnitEntity>()) }
        val searchedLimit by remember { mutableStateOf(50) }

        // Re-runs the unit search whenever the query, the selected item or the search mode changes.
        LaunchedEffect(
            getUnitSearchQuery(unitSearchQuery),
            selectedBarangKode,
            getUnitSearchMode(unitSearchMode),
        ) {
            // LaunchedEffect cancels the running coroutine when a key changes. Typing a character
            // stops the previous search before the new one starts.
            loadUnitSearchResults(unitSearchQuery, selectedBarangKode, searchResults)
        }

        // The placeholder names the selected item code when there is one. Otherwise it describes a
        // search across all units.
        CustomInput(getUnitSearchQuery(unitSearchQuery), {
            unitSearchQueryChanged(unitSearchQuery, it)
        }, placeholder = if (selectedBarangKode.isNotBlank()) "Cari barcode/nama/panjang unit (barang: $selectedBarangKode)..." else "Cari barcode/nama/kode produksi/panjang (mis. R098 211)...", modifier = Modifier.fillMaxWidth())
        Text(
            text = "Menampilkan maksimal 50 hasil — ketik untuk mempersempit pencarian",
            style = MaterialTheme.typography.bodySmall,
            color = if (CommonUiDimens.isDesktopLayoutActive()) erp.textSecondary else MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // Capping the height at 400dp gives the lazy list a fixed limit inside the sheet's column,
        // so long results scroll inside the list.
        LazyColumn(
            modifier = Modifier.heightIn(max = 400.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // `this` is the LazyListScope, so the helper adds rows straight into this list.
            unitSearchResultsContent(this, unitSearchQuery, showUnitSearch, unitSearchMode, searchResults, onUnitChange, onBarcodeChange, erp)
        }

        // Same cleanup as dismissing the sheet: hide it and clear the query.
        CustomButton(text = "Tutup", onClick = {
            setShowUnitSearch(showUnitSearch, false); setUnitSearchQuery(unitSearchQuery, "")
        }, modifier = Modifier.fillMaxWidth())
    }

}

// Pembebasan OP hanya dipertahankan untuk wajib pajak orang pribadi.
private fun bentukWpChanged(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, v: String) { BentukWp.entries.firstOrNull { it.label == v }?.let { onProfilPajakChange(pp.copy(bentukWp = it, pembebasanOp = if (it == BentukWp.ORANG_PRIBADI) pp.pembebasanOp else false)) } }

/**
 * The dropdown label is mapped back to its enum entry. An unknown label matches nothing, so no
 * callback fires. copy changes only metodePph.
 */
private fun metodePphChanged(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, v: String) { MetodePph.entries.firstOrNull { it.label == v }?.let { onProfilPajakChange(pp.copy(metodePph = it)) } }

/**
 * Only shown for ORANG_PRIBADI, and it simply replaces pembebasanOp with the checkbox value.
 */
private fun pembebasanOpChanged(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, on: Boolean) { onProfilPajakChange(pp.copy(pembebasanOp = on)) }

/**
 * Same label-to-enum lookup as metodePphChanged, for skemaPpn.
 */
private fun skemaPpnChanged(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, v: String) { SkemaPpn.entries.firstOrNull { it.label == v }?.let { onProfilPajakChange(pp.copy(skemaPpn = it)) } }

/**
 * Each item handler turns on or off one flag in pp.opsi and keeps the others. pilihanProfilPajak
 * calls them by LampiranPajak ordinal, so ordinal 0 maps to item1, through ordinal 8 to item9.
 */
private fun opsiLampiranItem1Changed(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, on: Boolean) { onProfilPajakChange(pp.copy(opsi = pp.opsi.copy(item1 = on))) }

private fun opsiLampiranItem2Changed(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, on: Boolean) { onProfilPajakChange(pp.copy(opsi = pp.opsi.copy(item2 = on))) }

private fun opsiLampiranItem3Changed(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, on: Boolean) { onProfilPajakChange(pp.copy(opsi = pp.opsi.copy(item3 = on))) }

private fun opsiLampiranItem4Changed(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, on: Boolean) { onProfilPajakChange(pp.copy(opsi = pp.opsi.copy(item4 = on))) }

private fun opsiLampiranItem5Changed(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, on: Boolean) { onProfilPajakChange(pp.copy(opsi = pp.opsi.copy(item5 = on))) }

private fun opsiLampiranItem6Changed(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, on: Boolean) { onProfilPajakChange(pp.copy(opsi = pp.opsi.copy(item6 = on))) }

private fun opsiLampiranItem7Changed(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, on: Boolean) { onProfilPajakChange(pp.copy(opsi = pp.opsi.copy(item7 = on))) }

private fun opsiLampiranItem8Changed(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, on: Boolean) { onProfilPajakChange(pp.copy(opsi = pp.opsi.copy(item8 = on))) }

/**
 * item9 is the last handler. LampiranPajak must have no more than nine entries in this order, or
 * ubah[l.ordinal] indexes past the list.
 */
private fun opsiLampiranItem9Changed(onProfilPajakChange: (ProfilPajak) -> Unit, pp: ProfilPajak, on: Boolean) { onProfilPajakChange(pp.copy(opsi = pp.opsi.copy(item9 = on))) }

/** Memilih tahun dari picker: hitung batas [from, to] (per tahun / per bulan). */
private fun yearSelected(
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedYear: MutableState<String>,
    perTahun: MutableState<Boolean>,
    selectedBulan: MutableState<String>,
    yr: String,
) {
    // The year is stored first, so a later month pick combines the new month with this year.
    selectedYear.value = yr
    // Per year, the range ends on December 31. Otherwise it ends on the last day of the stored
    // month, with the day count from jumlahHariBulan(year, month).
    val last = if (perTahun.value) {
        "$yr-12-31"
    } else {
        // A month that is not a number counts as 1, and a year that is not a number is passed as
        // 0. For example, yr "2024" with month "02" and a day count of 29 formats as "2024-02-29".
        val mo = selectedBulan.value.toIntOrNull() ?: 1
        "%s-%02d-%02d".format(yr, mo, jumlahHariBulan(yr.toIntOrNull() ?: 0, mo))
    }
    // Dari uses the stored month text as it is, while Sampai uses the zero-padded number. They
    // agree when the month comes from the "01".."12" dropdown.
    onDariChange(if (perTahun.value) "$yr-01-01" else "$yr-${selectedBulan.value}-01")
    onSampaiChange(last)
}

/** Memilih bulan. */
private fun monthSelected(
    currentYear: Int,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedBulan: MutableState<String>,
    selectedYear: MutableState<String>,
    bl: String,
) {
    // Stores the month so a later year pick keeps it.
    selectedBulan.value = bl
    val bi = bl.toIntOrNull() ?: 1
    // A stored year that is not a number falls back to the current year. Then the range runs from
    // day 01 to the day count from jumlahHariBulan: month "03" gives 01 to 31 if that count is 31.
    val yi = selectedYear.value.toIntOrNull() ?: currentYear
    onDariChange("$yi-$bl-01")
    onSampaiChange("%s-%02d-%02d".format(yi, bi, jumlahHariBulan(yi, bi)))
}

/** Memilih tahun untuk rentang satu tahun penuh. */
private fun yearRangeSelected(
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedYear: MutableState<String>,
    yr: String,
) {
    // Sampai carries " 23:59:59" so the range covers the whole last day. selaraskanRentangTanggal
    // ignores that suffix when comparing and keeps it when adjusting.
    selectedYear.value = yr
    onDariChange("$yr-01-01")
    onSampaiChange("$yr-12-31 23:59:59")
}

/** Memilih jenis periode dari dropdown. Periode kustom memakai tanggal isian apa adanya. */
private fun periodSelected(
    labelCustom: String,
    today: LocalDate,
    dari: String,
    sampai: String,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedPeriod: MutableState<String>,
    opt: String,
) {
    // Every label except the custom one gets its range from today. The custom label passes the
    // current date parts so resolveDateRange can keep them.
    selectedPeriod.value = opt
    val nf = mapLabelToDateFilter(opt)
    val custom = opt == labelCustom
    // The fields are cut to ten characters, so a time suffix never reaches resolveDateRange.
    val r = resolveDateRange(nf, today, if (custom) dari.take(10) else null, if (custom) sampai.take(10) else null)
    // Both results are cut to ten characters, so choosing a period drops any time part such as the
    // one yearRangeSelected adds.
    onDariChange(r.from.take(10))
    onSampaiChange(r.to.take(10))
}

/**
 * Helper kecil: bind field 'Dari' dengan callback yang menyelaraskan rentang tanggal.
 */
@Composable
private fun dariDateInput(
    dari: String,
    sampai: String,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    mod: Modifier,
) =
    CustomDateInput(
        dari.take(10),
        remember(sampai, onDariChange, onSampaiChange) {
            { baru: String ->
                val (d, s) = selaraskanRentangTanggal(baru, sampai, true)
                // Dari is always reported. Sampai is reported only when alignment actually moved
                // it, which avoids a needless second update.
                onDariChange(d)
                if (s != sampai) onSampaiChange(s)
            }
        },
        "Dari", mod,
    )

/** Helper kecil untuk field 'Sampai' yang menyelaraskan rentang tanggal. */
private fun sampaiDateInputChanged(
    dari: String,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    baru: String,
) {
        // Same idea from the other side: the new Sampai wins, and Dari follows only when it was
        // later.
        val (d, s) = selaraskanRentangTanggal(dari, baru, false)
        // Dari is reported only if alignment changed it. The new Sampai is always reported.
        if (d != dari) onDariChange(d)
        onSampaiChange(s)
    }

// Change handlers that normalise filter input and forward it to callers, plus the unit search icon.
// Members used here but declared elsewhere in this file:
//   private fun setSelectedComparison(selectedComparisonDelegate: MutableState<String>, s: String)
//   private fun setShowUnitSearch(showUnitSearchDelegate: MutableState<Boolean>, z: Boolean)
//   private fun setUnitSearchMode(unitSearchModeDelegate: MutableState<String>, s: String)

private fun jenisChangeHandler(onJenisChange: (String) -> Unit, allLabel: String, v: String) {
    // "Semua" becomes "", meaning no filter. Otherwise the code before the first " - " is kept:
    // "BRG - Bahan Baku" becomes "BRG".
    onJenisChange(if (v == allLabel) "" else v.split(" - ").firstOrNull() ?: v)
}

private fun lokasiChangeHandler(onLokasiChange: (String) -> Unit, v: String) {
    // The empty option is "all locations", so it passes through as "".
    onLokasiChange(if (v.isEmpty()) {
        ""
    } else {
        v.split(" - ").firstOrNull() ?: v
    })
}

private fun ignoreString29(it: String) { }
private fun ignoreString30(it: String) { }
private fun ignoreString31(it: String) { }
private fun ignoreString36(it: String) { }

private fun akunChangeHandler(allLabel: String, onAkunChange: (String) -> Unit, v: String) {
    // Same rule as jenis: "Semua" becomes "", otherwise the code before " - ".
    val kode = if (v == allLabel) "" else v.split(" - ").firstOrNull() ?: v
    onAkunChange(kode)
}

private fun userIdChangeHandler(onUserIdChange: (String) -> Unit, v: String) {
    // Labels are "id - userName", so the id part is kept. An empty selection stays empty, meaning
    // all users.
    val uid = if (v.isNotEmpty()) v.split(" - ").firstOrNull() ?: v else ""
    onUserIdChange(uid)
}

private fun statusChangeHandler(statusLabels: List<String>, onStatusChange: (String) -> Unit, statusOptions: List<String>, v: String) {
    // statusLabels and statusOptions are parallel lists: the label's index picks its option. A
    // label not in the list is passed on unchanged.
    val idx = statusLabels.indexOf(v)
    onStatusChange(if (idx >= 0) statusOptions[idx] else v)
}

private fun tipeProduksiChangeHandler(tipeLabels: List<String>, onTipeProduksiChange: (String) -> Unit, tipeOptions: List<String>, v: String) {
    // Same parallel-list lookup for production type, with unknown labels passed through.
    val idx = tipeLabels.indexOf(v)
    onTipeProduksiChange(if (idx >= 0) tipeOptions[idx] else v)
}

private fun mutasiChangeHandler(mutasiLabels: List<String>, onMutasiFilterChange: (String) -> Unit, mutasiOptions: List<String>, v: String) {
    val idx = mutasiLabels.indexOf(v)
    // An unknown label falls back to "ADA_MUTASI", the same value as the dialog's default for
    // selectedMutasiFilter.
    onMutasiFilterChange(if (idx >= 0) mutasiOptions[idx] else "ADA_MUTASI")
}

private fun tipeCustomerChangeHandler(onTipeCustomerChange: (String) -> Unit, allLabel: String, v: String) {
    // Tipe customer values are labels, not codes, so anything other than "Semua" is sent as it is.
    onTipeCustomerChange(if (v == allLabel) "" else v)
}

private fun minAgeChangeHandler(onMinAgeChange: (String) -> Unit, v: String) {
    // Keeps digits only, at most four: "12a34567" becomes "1234", and input with no digits becomes
    // "".
    onMinAgeChange(v.filter { it.isDigit() }.take(4))
}

private fun sembunyikanStokChangeHandler(onSembunyikanStokSistemChange: (Boolean) -> Unit, it: Boolean) {
    onSembunyikanStokSistemChange(it)
}

@Composable
private fun unitSearchIcon(erp: ErpColorPalette, unitSearchMode: MutableState<String>, showUnitSearch: MutableState<Boolean>) {
    // Tapping the icon sets barcode mode before opening the sheet, so the unit picked there is
    // sent to onBarcodeChange.
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = "Cari unit",
        modifier = Modifier.clickable {
            setUnitSearchMode(unitSearchMode, "barcode")
            setShowUnitSearch(showUnitSearch, true)
        },
        tint = if (CommonUiDimens.isDesktopLayoutActive()) erp.accentPrimary else MaterialTheme.colorScheme.primary
    )
}

private fun noDoChangeHandler(onNoDoChange: (String) -> Unit, allLabel: String, v: String) {
    // "Semua" clears the delivery-order filter. Any other value is a delivery-order number and is
    // sent as it is.
    onNoDoChange(if (v == allLabel) "" else v)
}

private fun compareModeChangeHandler(onCompareModeChange: (Boolean) -> Unit, selectedComparisonDelegate: MutableState<String>, opt: String) {
    // The chosen option is stored for display. Compare mode is on for any option except the exact
    // text "No Comparison".
    setSelectedComparison(selectedComparisonDelegate, opt)
    onCompareModeChange(opt != "No Comparison")
}

/** Label periode di dropdown; yang terakhir memakai tanggal isian apa adanya. */
private val LABEL_PERIODE = listOf("Hari Ini", "Kemarin", "Minggu Ini", "Bulan Ini", "Bulan Lalu", "Tahun Ini", "Pilih Tanggal")
/**
 * Must equal the last entry of LABEL_PERIODE exactly, because periodSelected finds the custom
 * period by string equality.
 */
private const val LABEL_PERIODE_CUSTOM = "Pilih Tanggal"
/**
 * The "no filter" entry in the Jenis, Akun and Tipe Customer dropdowns. The handlers turn it into
 * "".
 */
private const val SEMUA = "Semua"

/**
 * Isi sheet filter laporan: kolom-kolom yang dinyalakan [config] untuk [reportName] (periode,
 * jenis, lokasi, supplier, customer, barang, user, akun, tipe customer, tahun/bulan pembanding),
 * lalu tombol TAMPILKAN / EXCEL yang meneruskan jenis keluaran ke [onExport].
 */
@Composable
private fun ReportFilterContent(
    reportName: String,
    config: FilterConfig,
    dari: String,
    sampai: String,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    erp: ErpColorPalette,
    selectedJenis: String,
    onJenisChange: (String) -> Unit,
    selectedLokasi: String,
    onLokasiChange: (String) -> Unit,
    selectedUnit: String?,
    onUnitChange: ((String) -> Unit)?,
    selectedSort: String,
    onSortChange: (String) -> Unit,
    selectedAkun: String?,
    onAkunChange: ((String) -> Unit)?,
    db: KeikoDatabase,
    selectedUserId: String,
    onUserIdChange: (String) -> Unit,
    selectedStatus: String,
    onStatusChange: (String) -> Unit,
    selectedTipeProduksi: String?,
    onTipeProduksiChange: ((String) -> Unit)?,
    selectedMutasiFilter: String?,
    onMutasiFilterChange: ((String) -> Unit)?,
    selectedTipeCustomer: String?,
    onTipeCustomerChange: ((String) -> Unit)?,
    selectedMinAge: String?,
    onMinAgeChange: ((String) -> Unit)?,
    sembunyikanStokSistem: Boolean,
    onSembunyikanStokSistemChange: ((Boolean) -> Unit)?,
    selectedBarcode: String?,
    onBarcodeChange: ((String) -> Unit)?,
    selectedNoDo: String?,
    onNoDoChange: ((String) -> Unit)?,
    onCompareModeChange: ((Boolean) -> Unit)?,
    profilPajak: ProfilPajak?,
    onProfilPajakChange: ((ProfilPajak) -> Unit)?,
    sessionManager: SessionManager,
    jenisOptions: State<List<JenisEntity>>,
    lokasiOptions: State<List<LokasiEntity>>,
    selectedSupplier: String,
    showSupplierSearch: MutableState<Boolean>,
    selectedCustomer: String,
    showCustomerSearch: MutableState<Boolean>,
    selectedBarang: String,
    showBarangSearch: MutableState<Boolean>,
    unitSearchMode: MutableState<String>,
    showUnitSearch: MutableState<Boolean>,
    selectedCompareMode: Boolean,
    progresPajak: ProgresPajak?,
    onDismiss: () -> Unit,
    onExport: (String) -> Unit,
    columnScope: ColumnScope,
) {
    // Today's date is converted from java.time through its ISO text. It is remembered, so it stays
    // fixed while the sheet is open.
    val hariIni = remember { LocalDate.parse(java.time.LocalDate.now().toString()) }
    // Starts on the custom label, so the Dari/Sampai fields first show the caller's dates
    // unchanged.
    val selectedPeriod = remember { mutableStateOf(LABEL_PERIODE_CUSTOM) }
    val perTahun = remember { mutableStateOf(false) }
    // Year and month come from Dari's text: characters 0–3 and 5–6. A "yyyy-MM-dd" Dari gives
    // "yyyy" and "MM".
    val selectedYear = remember { mutableStateOf(dari.take(4)) }
    val selectedBulan = remember { mutableStateOf(dari.drop(5).take(2)) }
    val akunOptions = remember { mutableStateOf(emptyList<Pair<String, String>>()) }
    val userOptions = remember { mutableStateOf(emptyList<UserEntity>()) }
    val tipeCustomerOptions = remember { mutableStateOf(emptyList<Pair<String, String>>()) }

    // Options load once per change of the show flag. A failure is swallowed by runCatching and the
    // list stays empty, so the dropdown shows only its default entry.
    LaunchedEffect(config.showAkun) { if (config.showAkun) runCatching { loadAkunOptions(akunOptions) } }
    LaunchedEffect(config.showUserId) { if (config.showUserId) runCatching { loadUserOptions(db, userOptions) } }
    LaunchedEffect(config.showTipeCustomer) { if (config.showTipeCustomer) LoadTipeCustomerOptions(tipeCustomerOptions) }

    val lebar = Modifier.fillMaxWidth()
    // weight(1f, fill = false) lets the form shrink inside the sheet and scroll, so the button row
    // after it stays visible and outside the scroll.
    Column(
        modifier = with(columnScope) { Modifier.weight(1f, fill = false) }
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(reportName, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)

        if (config.showPeriode) {
            CustomExposedDropdown(
                value = getSelectedPeriod(selectedPeriod), label = "Periode", options = LABEL_PERIODE,
                onValueChange = { periodSelected(LABEL_PERIODE_CUSTOM, hariIni, dari, sampai, onDariChange, onSampaiChange, selectedPeriod, it) },
                modifier = lebar,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both date fields share the row equally, and each goes through the
                // range-alignment helpers.
                dariDateInput(dari, sampai, onDariChange, onSampaiChange, Modifier.weight(1f))
                CustomDateInput(sampai.take(10), { sampaiDateInputChanged(dari, onDariChange, onSampaiChange, it) }, "Sampai", Modifier.weight(1f))
            }
        }

        if (config.showCompareMode) {
            val tahunIni = hariIni.year
            // Keyed on the per-year flag, so it runs once on first show and again each time the
            // checkbox changes, recomputing the range for the stored year and month.
            LaunchedEffect(getPerTahun(perTahun)) {
                applyYearPeriodFilter(tahunIni, onDariChange, onSampaiChange, hariIni, selectedYear, perTahun, selectedBulan)
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // If tahunIni is Y, the options are Y down to Y-5: six years, newest first.
                CustomExposedDropdown(
                    value = getSelectedYear(selectedYear), label = "Tahun", options = (tahunIni downTo tahunIni - 5).map { it.toString() },
                    onValueChange = { yearSelected(onDariChange, onSampaiChange, selectedYear, perTahun, selectedBulan, it) },
                    modifier = Modifier.weight(1f),
                )
                // Per-year mode needs no month, so the month dropdown is removed.
                if (!getPerTahun(perTahun)) {
                    CustomExposedDropdown(
                        value = getSelectedBulan(selectedBulan), label = "Bulan", options = (1..12).map { "%02d".format(it) },
                        onValueChange = { monthSelected(tahunIni, onDariChange, onSampaiChange, selectedBulan, selectedYear, it) },
                        modifier = Modifier.weight(1f),
                    )
                }
                Checkbox(checked = getPerTahun(perTahun), onCheckedChange = { setPerTahun(perTahun, it) })
                Text("Per Tahun")
            }
        }

        if (config.showJenis) {
            // Labels take the form "kode - nama". A null nama gives "kode - ", so the code can
            // still be split back out.
            val label = getJenisOptions(jenisOptions).map { "${it.kode} - ${it.nama.orEmpty()}" }
            CustomExposedDropdown(
                value = label.firstOrNull { it.split(" - ").first() == selectedJenis } ?: SEMUA,
                label = "Jenis", options = listOf(SEMUA) + label,
                onValueChange = { jenisChangeHandler(onJenisChange, SEMUA, it) }, modifier = lebar,
            )
        }

        if (config.showLokasi) {
            val label = getLokasiOptions(lokasiOptions).map { "${it.kode} - ${it.nama.orEmpty()}" }
            CustomExposedDropdown(
                value = label.firstOrNull { it.split(" - ").first() == selectedLokasi } ?: "",
                label = "Lokasi", options = listOf("") + label, placeholder = "Semua Lokasi",
                onValueChange = { lokasiChangeHandler(onLokasiChange, it) }, modifier = lebar,
            )
        }

        // These fields only show the selected code. Tapping search opens the matching sheet, and
        // the caller updates the code through the select callback.
        if (config.showSupplier) pilihanCari("Supplier", selectedSupplier) { setShowSupplierSearch(showSupplierSearch, true) }
        if (config.showCustomer) pilihanCari("Customer", selectedCustomer) { setShowCustomerSearch(showCustomerSearch, true) }
        if (config.showBarang) pilihanCari("Barang", selectedBarang) { setShowBarangSearch(showBarangSearch, true) }

        if (config.showUserId) {
            val label = getUserOptions(userOptions).map { "${it.id} - ${it.userName}" }
            CustomExposedDropdown(
                value = label.firstOrNull { it.split(" - ").first() == selectedUserId } ?: "",
                label = "User", options = listOf("") + label, placeholder = "Semua User",
                onValueChange = { userIdChangeHandler(onUserIdChange, it) }, modifier = lebar,
            )
        }

        // Also needs a non-null callback, so a caller that passes null hides the field even when
        // config allows it.
        if (config.showAkun && onAkunChange != null) {
            val label = getAkunOptions(akunOptions).map { "${it.first} - ${it.second}" }
            CustomExposedDropdown(
                value = label.firstOrNull { it.split(" - ").first() == selectedAkun } ?: SEMUA,
                label = "Akun", options = listOf(SEMUA) + label,
                onValueChange = { akunChangeHandler(SEMUA, onAkunChange, it) }, modifier = lebar,
            )
        }

        if (config.showTipeCustomer && onTipeCustomerChange != null) {
            CustomExposedDropdown(
                value = selectedTipeCustomer?.takeIf { it.isNotEmpty() } ?: SEMUA,
                label = "Tipe Customer", options = listOf(SEMUA) + getTipeCustomerOptions(tipeCustomerOptions).map { it.second },
                onValueChange = { tipeCustomerChangeHandler(onTipeCustomerChange, SEMUA, it) }, modifier = lebar,
            )
        }

        // Profil pajak dan lampiran hanya untuk paket pajak; kemajuannya tampil selama dibuat.
        if (reportName == "Paket Pajak" && profilPajak != null && onProfilPajakChange != null) {
            // Editing here sends a changed copy back through onProfilPajakChange. The caller must
            // pass the new profile in for the fields to update.
            pilihanProfilPajak(profilPajak, onProfilPajakChange, lebar)
        }
        if (progresPajak != null) {
            Text("${progresPajak.label} (${progresPajak.tahap}/${progresPajak.total})")
            // A total of 0 shows an empty bar instead of dividing by zero. A step of 3 out of 4
            // fills 0.75.
            LinearProgressIndicator(progress = { if (progresPajak.total == 0) 0f else progresPajak.tahap.toFloat() / progresPajak.total }, modifier = lebar)
        }
    }

    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Both buttons send a fixed text to onExport, and the caller decides what to do with it.
        // Neither closes the sheet here.
        CustomButton(text = "TAMPILKAN", onClick = { onExport("TAMPILKAN") }, modifier = Modifier.weight(1f))
        CustomButton(text = "EXCEL", onClick = { onExport("EXCEL") }, modifier = Modifier.weight(1f))
        CustomButton(text = "Tutup", onClick = onDismiss, modifier = Modifier.weight(1f))
    }
}

/** Pilihan profil pajak (bentuk WP, metode PPh, skema PPN, pembebasan OP) dan sakelar lampiran, urut [LampiranPajak]. */
@Composable
private fun pilihanProfilPajak(pp: ProfilPajak, onChange: (ProfilPajak) -> Unit, mod: Modifier) {
    // Dropdowns show enum labels. The *Changed helpers map the chosen label back to its entry.
    CustomExposedDropdown(value = pp.bentukWp.label, label = "Bentuk WP", options = BentukWp.entries.map { it.label },
        onValueChange = { bentukWpChanged(onChange, pp, it) }, modifier = mod)
    CustomExposedDropdown(value = pp.metodePph.label, label = "Metode PPh", options = MetodePph.entries.map { it.label },
        onValueChange = { metodePphChanged(onChange, pp, it) }, modifier = mod)
    CustomExposedDropdown(value = pp.skemaPpn.label, label = "Skema PPN", options = SkemaPpn.entries.map { it.label },
        onValueChange = { skemaPpnChanged(onChange, pp, it) }, modifier = mod)
    // The exemption checkbox appears only for ORANG_PRIBADI. bentukWpChanged turns the flag off
    // when another form is chosen, so a hidden flag never stays on.
    if (pp.bentukWp == BentukWp.ORANG_PRIBADI) {
        barisCentang("Pembebasan omzet Rp 500 juta (OP)", pp.pembebasanOp) { pembebasanOpChanged(onChange, pp, it) }
    }
    Text("Lampiran", fontWeight = FontWeight.Bold)
    // Position in this list must match LampiranPajak ordinal, because handlers are picked with
    // ubah[l.ordinal].
    val ubah = listOf(::opsiLampiranItem1Changed, ::opsiLampiranItem2Changed, ::opsiLampiranItem3Changed, ::opsiLampiranItem4Changed,
        ::opsiLampiranItem5Changed, ::opsiLampiranItem6Changed, ::opsiLampiranItem7Changed, ::opsiLampiranItem8Changed, ::opsiLampiranItem9Changed)
    // The checked state comes from pp.opsi.nyala, and each toggle calls the item handler for the
    // same ordinal.
    LampiranPajak.entries.forEach { l -> barisCentang(l.judul, pp.opsi.nyala(l)) { ubah[l.ordinal](onChange, pp, it) } }
}

/** Baris kotak centang; seluruh baris (termasuk labelnya) menyalakan/mematikan. */
@Composable
private fun barisCentang(label: String, nyala: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row is toggleable with the checkbox role, so tapping the label also toggles.
    Row(Modifier.fillMaxWidth().toggleable(nyala, role = Role.Checkbox, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        // onCheckedChange is null, so the box does not handle clicks itself. The row handles every
        // toggle, and a tap is not counted twice.
        Checkbox(checked = nyala, onCheckedChange = null)
        Text(label)
    }
}

/** Kolom pilihan yang diisi lewat sheet pencarian: isinya kode terpilih (kosong = semua). */
@Composable
private fun pilihanCari(label: String, nilai: String, onCari: () -> Unit) {
    // Read-only with a no-op onValueChange: the value changes only when the caller updates it
    // after a pick in the search sheet.
    CustomInput(
        value = nilai, onValueChange = {}, label = label, readOnly = true,
        placeholder = "Semua $label", modifier = Modifier.fillMaxWidth(),
        trailingIcon = { IconButton(onClick = onCari) { Icon(Icons.Default.Search, contentDescription = "Cari $label") } },
    )
}
