package snr.keikopos.feature.laporan

import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.laporan.pajak.ProfilPajak
import snr.keikopos.feature.laporan.pajak.ProgresPajak
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.ui2.theme.rememberErpColors

/**
 * Checks only the digit layout, four-two-two with dashes. Month and day ranges are not checked, so
 * 9999-99-99 also fits.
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
    // Remembered so the same database reference is kept across recompositions.
    val db  = remember { DatabaseHelper.database }
    val showSupplierSearch = remember { mutableStateOf(false) }
    val showCustomerSearch = remember { mutableStateOf(false) }
    val showBarangSearch   = remember { mutableStateOf(false) }
    // State untuk bottom-sheet pencarian unit per-item
    val showUnitSearch    = remember { mutableStateOf(false) }
    // Query and mode are remembered here, outside the unit sheet, so they persist while it is
    // hidden. Dismissing clears the query, but the mode is kept.
    val unitSearchQuery   = remember { mutableStateOf("") }
    val unitSearchMode    = remember { mutableStateOf("unit") }
    // Satu sheetState dipakai bersama oleh semua bottom sheet
    val sheetState  = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // collectAsState() — reaktif, otomatis refresh saat data berubah di DB.
    val jenisOptions  = db.jenisDao().selectAll().collectAsState(initial = emptyList())
    // Both lists start empty until the DAO emits. The auto-select check above skips that first
    // empty frame.
    val lokasiOptions = db.lokasiDao().selectAll().collectAsState(initial = emptyList())

    // ── Auto-select jenis pertama yang ADA barangnya ────────────────────
    // Hanya untuk laporan "Daftar Produk" dan "Stok".
    val autoSelectFirstJenis = reportName == "Daftar Produk" || reportName == "Stok"
    // Keyed on the emitted jenis list, so this runs again whenever the DB emits a new list.
    // selectedJenis is not a key, so clearing it later does not re-trigger auto-select until the
    // options change.
    LaunchedEffect(jenisOptions.value, autoSelectFirstJenis) {
        if (
            selectedJenis.isEmpty() &&
            jenisOptions.value.isNotEmpty() &&
            config.showJenis &&
            autoSelectFirstJenis
        ) {
            // Set kategori yang benar-benar dipakai oleh minimal 1 barang
            val jenisAdaBarang = try {
                // Reads every barang to collect the jenis codes actually in use. Blank or null
                // jenis values are dropped so they never count as used.
                DatabaseHelper.sumberDataStok.vBarangSemua()
                    .mapNotNull { it.jenis?.takeIf { k -> k.isNotBlank() } }
                    .toSet()
            } catch (e: Exception) {
                // Any read failure gives an empty set, so no jenis matches and the selection stays
                // empty instead of crashing the dialog.
                emptySet()
            }

            // Pilih kategori pertama yang match
            val kodeTerpilih = jenisOptions.value
                .firstOrNull { it.kode in jenisAdaBarang }
                ?.kode
            // "First" follows the order jenisOptions emits. If no jenis has any barang,
            // onJenisChange is never called.
            if (kodeTerpilih != null) onJenisChange(kodeTerpilih)
        }
    }

    if (showSupplierSearch.value) {
        CommonResponsiveSheet(
            isVisible = showSupplierSearch.value,
            onDismiss = { showSupplierSearch.value = false },
            sheetState = sheetState,
            heightFraction = 0.6f,
            maxHeight = 720.dp,
        ) {
            // 📌 List supplier
            SupplierSearchContent(onSupplierSelect, showSupplierSearch, this)
        }
    }

    if (showCustomerSearch.value) {
        CommonResponsiveSheet(
            isVisible = showCustomerSearch.value,
            onDismiss = { showCustomerSearch.value = false },
            sheetState = sheetState,
            heightFraction = 0.6f,
            maxHeight = 720.dp,
        ) {
            // 📌 List customer
            CustomerSearchContent(onCustomerSelect, showCustomerSearch, this)
        }
    }

    if (showBarangSearch.value) {
        CommonResponsiveSheet(
            isVisible = showBarangSearch.value,
            onDismiss = { showBarangSearch.value = false },
            sheetState = sheetState,
            heightFraction = 0.6f,
            maxHeight = 720.dp,
        ) {
            // 📌 List barang
            BarangSearchContent(onBarangSelect, showBarangSearch, this)
        }
    }

    // Each search sheet is composed only while its flag is true. Content receives the flag so a
    // selection can close the sheet. All of them share one sheetState with the main sheet.
    if (showUnitSearch.value) {
        CommonResponsiveSheet(
            isVisible = showUnitSearch.value,
            onDismiss = { showUnitSearch.value = false; unitSearchQuery.value = "" },
            sheetState = sheetState,
            heightFraction = 0.5f,
        ) {
            // Bottom sheet pilih unit dari DB untuk barang tertentu
            UnitSearchContent(
                selectedBarangKode,
                erp,
                onBarcodeChange,
                onUnitChange,
                unitSearchQuery,
                unitSearchMode,
                showUnitSearch,
                this
            )
        }
    }

    // ── Variabel yang dikomputasi di LUAR column composable ──
    val minAgeOptions = emptyList<Pair<String, String>>()
    // The main filter sheet is always visible. Closing it is left to the caller through onDismiss.
    // The search sheets above are opened by flipping the flags passed into the content.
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
