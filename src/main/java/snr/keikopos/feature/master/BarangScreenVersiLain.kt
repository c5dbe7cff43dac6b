/*
 * Holds Compose helpers for the barang master screen: top-level properties that read and write
 * through delegates, thin composables that forward their arguments to BarangListSection and
 * BarangFormSection, and handlers for the form's fields, buttons, barcode scan, label print and
 * show-deleted toggle. The handlers own no state; they receive the screen's MutableState holders
 * and FocusRequesters as arguments, so the caller keeps both state and focus order. Quick state
 * changes, such as writing a scanned code or the deleted flag, happen synchronously. Slower work
 * (auto code, submit, scan check, list reload, print snackbar) is launched on the passed
 * CoroutineScope, so the handler returns before that work ends.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import snr.keikopos.db.entities.BarangFarmasiEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.JenisModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.StockPerLokasi
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import snr.keikopos.models.BarangModel
import snr.keikopos.shared.repository.KodeSudahDipakaiException
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CommonCompactSwitch
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.desktop.DesktopMetaBar
import snr.keikopos.global.desktop.potongHalamanDaftar
import snr.keikopos.global.desktop.PILIHAN_PER_HALAMAN
import snr.keikopos.global.desktop.totalHalaman
import snr.keikopos.shared.repository.BarangRepository
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.PriceCheck
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Scale
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import java.io.File
import snr.keikopos.data.SessionManager
import snr.keikopos.data.StokAwalStatus
import snr.keikopos.data.TipeProdukKeys
import snr.keikopos.data.TipeProdukLabels
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.feature.produksi.ProductionLabels
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.CustomSuggestAppendDropdown
import snr.keikopos.global.DialogType
import snr.keikopos.global.ThousandSeparatorTransformation
import snr.keikopos.global.onEnterAksi
import androidx.compose.material3.SheetState
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.feature.master.controller.BarangController
import snr.keikopos.global.fokusAman
import snr.keikopos.global.formatNumber
import snr.keikopos.models.toModel
import snr.keikopos.shared.laporan.SumberDataStok
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.VerticalDivider
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.theme.isianTegas
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.filled.FlashAuto
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.text.TextRange
import snr.keikopos.global.toProperCase
import androidx.compose.foundation.layout.width
import snr.keikopos.global.ingatTeksAngka
import androidx.compose.foundation.layout.ColumnScope
import snr.keikopos.hardware.BarcodeLabelPrinter
import snr.keikopos.hardware.BarcodePrintItem
import snr.keikopos.hardware.LabelSpec
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.focusProperties
import snr.keikopos.global.formatThousandSeparator
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.ui.unit.Dp

// Pieces of another version of the BarangScreen file: the screen's state as top-level delegates,
// list/form wrappers over types this program does not have (Jenis, Supplier, LokasiStok,
// BarangEnigma, BarangRowItem), the older list reload (ambilfrmBarang), the autokode/merk form
// actions and the printing/scanner handlers. Nothing in the program calls them; this file is left
// out of the build (see README).

// Small state accessors used by the screen's list, form and filter sections to read and
// write remembered state.

private var perHalaman: Int by perHalamanDelegate
/**
 * Page index and the open flags of the lokasi, kategori, bentuk, kemasan and tipe dropdowns. As
 * delegated properties they have no backing field, so every get and set goes through the matching
 * ...Delegate object.
 */
private var halaman: Int by halamanDelegate
private var lokasiExpanded: Boolean by lokasiExpandedDelegate
private var kategoriExpanded: Boolean by kategoriExpandedDelegate
private var bentukExpanded: Boolean by bentukExpandedDelegate
private var kemasanExpanded: Boolean by kemasanExpandedDelegate
private var tipeExpanded: Boolean by tipeExpandedDelegate

/**
 * Declared val, so only the delegate's getter is used and nothing here can assign the wide-screen
 * flag.
 */
private val isWideScreen: Boolean by isWideScreenDelegate
private var toastLevel: ToastLevel by toastLevelDelegate
private var listJenis: List<JenisModel> by listJenisDelegate
private var listLokasi: List<LokasiModel> by listLokasiDelegate
private var listSupplier: List<SupplierModel> by listSupplierDelegate
/**
 * The full barang list and the filtered subset are two separate properties; changing one through
 * its delegate does not update the other.
 */
private var listBarang: List<v_BarangModel> by listBarangDelegate
private var filteredBarang: List<v_BarangModel> by filteredBarangDelegate
/**
 * Lookup maps keyed by string. The list rows in barangListItems look up maps of these same value
 * types by each row's kode and fall back to an empty list, zero or null when the key is missing.
 */
private var stockMap: Map<String, List<StockPerLokasi>> by stockMapDelegate
private var varianStockMap: Map<String, List<Pair<String, Double>>> by varianStockMapDelegate
private var batchStockMap: Map<String, List<Triple<String, String, Double>>> by batchStockMapDelegate
private var unitStockMap: Map<String, Pair<Int, Double>> by unitStockMapDelegate
private var hargaCustomerMap: Map<String, List<Pair<String, Double>>> by hargaCustomerMapDelegate
private var multiPriceMap: Map<String, List<BarangMultiPriceModel>> by multiPriceMapDelegate
private var farmasiMap: Map<String, BarangFarmasiEntity> by farmasiMapDelegate
/**
 * Search text, show-deleted flag and sort key with its direction (urutNaik), all read and written
 * through their delegates.
 */
private var searchBarangText: String by searchBarangTextDelegate
private var tampilTerhapus: Boolean by tampilTerhapusDelegate
private var urutKey: String by urutKeyDelegate
private var urutNaik: Boolean by urutNaikDelegate
/**
 * Farmasi detail fields kept as plain strings, with the same delegate pattern as the properties
 * above.
 */
private var farmasiKategori: String by farmasiKategoriDelegate
private var farmasiBentuk: String by farmasiBentukDelegate
private var farmasiIndikasi: String by farmasiIndikasiDelegate
private var farmasiKomposisi: String by farmasiKomposisiDelegate
private var farmasiDosis: String by farmasiDosisDelegate

/**
 * Passes every argument unchanged, by name, to BarangListSection and adds no logic, so a change to
 * that section's parameters must be made here as well.
 */
@Composable
private fun barangListContent(
    searchBarangText: MutableState<String>, filteredBarang: MutableState<List<v_BarangModel>>,
    onSelectBarang: (v_BarangModel) -> Unit,
    currentTipeUsaha: String, scope: CoroutineScope, barangRepo: BarangRepository,
    tampilTerhapus: MutableState<Boolean>, listBarang: MutableState<List<v_BarangModel>>,
    isWideScreen: State<Boolean>, urutKey: MutableState<String>, urutNaik: MutableState<Boolean>,
    listJenis: MutableState<List<JenisModel>>, listSupplier: MutableState<List<String>>,
    stockMap: MutableState<Map<String, Double>>, varianStockMap: MutableState<Map<String, Double>>,
    batchStockMap: MutableState<Map<String, List<BatchStockEntity>>>, unitStockMap: MutableState<Map<String, Double>>,
    hargaCustomerMap: MutableState<Map<String, Double>>, multiPriceMap: MutableState<Map<String, Double>>,
    farmasiMap: MutableState<Map<String, BarangFarmasiEntity>>
) {
    BarangListSection(
        searchBarangText = searchBarangText,
        filteredBarang = filteredBarang,
        onSelectBarang = onSelectBarang,
        currentTipeUsaha = currentTipeUsaha,
        scope = scope,
        barangRepo = barangRepo,
        tampilTerhapus = tampilTerhapus,
        listBarang = listBarang,
        isWideScreen = isWideScreen,
        urutKey = urutKey,
        urutNaik = urutNaik,
        listJenis = listJenis,
        listSupplier = listSupplier,
        stockMap = stockMap,
        varianStockMap = varianStockMap,
        batchStockMap = batchStockMap,
        unitStockMap = unitStockMap,
        hargaCustomerMap = hargaCustomerMap,
        multiPriceMap = multiPriceMap,
        farmasiMap = farmasiMap
    )
}


// Sets the barang's jenis when the typed text equals a jenis name exactly.
private fun onJenisSearchChange(
    jenisSearchValue: MutableState<TextFieldValue>,
    listJenis: MutableState<List<JenisModel>>,
    barang: MutableState<BarangModel>,
    value: TextFieldValue
) {
    // BarangScreen_lambda_89 receives the new value before any matching, so this step runs on
    // every edit, whether or not the text names a jenis.
    BarangScreen_lambda_89(jenisSearchValue, value)

    // Matching is exact and case-sensitive on the whole text, so a partial or differently cased
    // entry leaves match null and barang unchanged. If two jenis share a nama, find takes the
    // first in list order.
    val match = BarangScreen_lambda_7(listJenis).find { it.nama == value.text }

    if (match != null) {
        // Only jenis changes, set to the match's kode; copy keeps every other field of the barang
        // that BarangScreen_lambda_82 returns.
        BarangScreen_lambda_83(
            barang,
            BarangScreen_lambda_82(barang).copy(jenis = match.kode)
        )
    }
}

// Selects the whole search text when the field gains focus.
private fun onJenisSearchFocus(
    jenisSearchValue: MutableState<TextFieldValue>,
    focusState: FocusState
) {
    // Empty text is skipped. Otherwise the whole text is selected; "Obat" gives TextRange(0, 4),
    // so the next keystroke replaces the entry instead of appending to it.
    if (focusState.isFocused && BarangScreen_lambda_88(jenisSearchValue).text.isNotEmpty()) {
        BarangScreen_lambda_89(
            jenisSearchValue,
            BarangScreen_lambda_88(jenisSearchValue).copy(
                selection = TextRange(0, BarangScreen_lambda_88(jenisSearchValue).text.length)
            )
        )
    }
}

private fun onKeyboardNext(
    focusHPP: FocusRequester,
    keyboardController: KeyboardActionScope
) {
    // requestFocus only works when focusHPP is attached to a composable through a focusRequester
    // modifier; Compose throws if it is not attached.
    focusHPP.requestFocus()
}

private fun onKeyboardDone(
    scope: CoroutineScope,
    isEdit: MutableState<Boolean>,
    getNum: (String) -> Unit,
    checkBarang: (String) -> Unit,
    focusNama: FocusRequester,
    barang: MutableState<BarangModel>,
    keyboardController: KeyboardActionScope
) {
    // When BarangScreen_lambda_109(isEdit) is true, Done does nothing and submitBarang is never
    // started.
    if (BarangScreen_lambda_109(isEdit)) return

    // submitBarang runs in a launched coroutine, so the IME action returns at once and the submit
    // finishes later.
    scope.launch {
        submitBarang(
            getNum = getNum,
            checkBarang = checkBarang,
            focusNama = focusNama,
            barang = barang
        )
    }
}

private fun onNamaChange(
    isEdit: MutableState<Boolean>,
    barang: MutableState<BarangModel>,
    text: String
) {
    // When BarangScreen_lambda_109(isEdit) is true the typed text is dropped, so nama cannot
    // change through this handler in that state.
    if (!BarangScreen_lambda_109(isEdit)) {
        // The text is stored as toProperCase returns it, not as typed.
        BarangScreen_lambda_83(
            barang,
            BarangScreen_lambda_82(barang).copy(nama = toProperCase(text))
        )
    }
}

@Composable
private fun BarangFormActions(
    scope: CoroutineScope,
    getNum: (String) -> Unit,
    isWideScreen: State<Boolean>,
    showScanner: MutableState<Boolean>,
    showCariDialog: MutableState<Boolean>,
    isLoadingNum: MutableState<Boolean>,
    isEdit: MutableState<Boolean>,
    focusNama: FocusRequester
) {
    // Row of icon buttons beside the code field, spaced by CommonUiDimens.trailingIconGap.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.trailingIconGap)
    ) {
        // On narrow screens the scan and search buttons sit next to the code field.
        if (!BarangScreen_lambda_0(isWideScreen)) {
            // The scan and search buttons exist only when BarangScreen_lambda_0(isWideScreen) is
            // false. remember has no keys here, so the first lambda created is kept across
            // recompositions.
            CustomIconButton(
                icon = Icons.Default.QrCode,
                onClick = remember { { BarangScreen_lambda_146(showScanner, true) } },
                contentDescription = "Scan Barcode",
                tooltipText = "Scan Barcode dengan Kamera"
            )

            CustomIconButton(
                icon = Icons.Default.Search,
                onClick = remember { { BarangScreen_lambda_125(showCariDialog, true) } },
                contentDescription = "Cari Barang",
                tooltipText = "Cari barang berdasarkan kode atau nama"
            )
        }

        // AutoKode is shown at every width. It is disabled while
        // BarangScreen_lambda_121(isLoadingNum) is true or during edit, and the same loading flag
        // drives its busy indicator.
        CustomIconButton(
            icon = Icons.Default.FlashAuto,
            onClick = remember(scope, getNum) {
                {
                    // The click lambda is remembered with scope and getNum as keys, so it is
                    // rebuilt only when one of these two changes.
                    scope.launch {
                        // generateAutoKode runs inside the launched coroutine; the button stays
                        // enabled until isLoadingNum turns true.
                        generateAutoKode(getNum, focusNama)
                    }
                }
            },
            contentDescription = "AutoKode",
            tint = MaterialTheme.colorScheme.tertiary,
            isLoading = BarangScreen_lambda_121(isLoadingNum),
            enabled = !BarangScreen_lambda_121(isLoadingNum) && !BarangScreen_lambda_109(isEdit),
            tooltipText = "Generate kode barang otomatis"
        )
    }
}

private fun onMerkChange(
    barang: MutableState<BarangModel>,
    text: String
) {
    // Unlike onNamaChange there is no isEdit check, so merk can change in any state. The text is
    // stored through toProperCase.
    BarangScreen_lambda_83(
        barang,
        BarangScreen_lambda_82(barang).copy(merk = toProperCase(text))
    )
}


private fun MutableState<BarangModel>.updatePrimaryPrice(newValue: String) {
    // Only digits are kept before parsing: "12.500" becomes 12500.0, "12.5" becomes 125.0 because
    // the point is dropped, and text with no digits gives null, which clears hargaJual.
    value = value.copy(hargaJual = newValue.filter { it.isDigit() }.toDoubleOrNull())
}

private fun MutableState<BarangModel>.updateSecondaryPrice(newValue: String) {
    // Same digit filter as updatePrimaryPrice, applied to hargaJual2, with the same null on empty
    // input.
    value = value.copy(hargaJual2 = newValue.filter { it.isDigit() }.toDoubleOrNull())
}


/**
 * Forwards its arguments to BarangFormSection by position, so their order must match that
 * function's parameter order exactly. Being a ColumnScope extension, it can only be called inside
 * a Column.
 */
@Composable
private fun ColumnScope.barangFormContent(
    sessionManager: SessionManager,
    focusNama: FocusRequester,
    barang: MutableState<BarangModel>,
    focusHPP: FocusRequester,
    focusHarga: FocusRequester,
    currentTipeUsaha: String,
    scope: kotlinx.coroutines.CoroutineScope,
    deleteBarang: (String) -> Unit,
    focusJenis: FocusRequester,
    jenisSearchValue: MutableState<String>,
    listJenis: MutableState<List<Jenis>>,
    showCariDialog: MutableState<Boolean>,
    focusKode: FocusRequester,
    showAddJenisModal: MutableState<Boolean>,
    getNum: (String) -> String,
    checkBarang: (FocusRequester) -> Unit,
    isEdit: MutableState<Boolean>,
    isWideScreen: State<Boolean>,
    showScanner: MutableState<Boolean>,
    isLoadingNum: MutableState<Boolean>,
    showCalcHarga: MutableState<Boolean>,
    showCalcPPN: MutableState<Boolean>,
    showAdditionalPrices: MutableState<Boolean>,
    showAddTypeDialog: MutableState<Boolean>,
    focusDisc: FocusRequester,
    focusSatuan: FocusRequester,
    focusStok: FocusRequester,
    customerTypes: MutableState<List<String>>,
    focusHargaCustomerPertama: FocusRequester,
    additionalPrices: MutableState<Map<String, String>>,
    lanjutDariHargaJual: () -> Unit,
    gayaDesktop: Boolean,
    saveBarang: suspend () -> Unit,
    listLokasi: MutableState<List<LokasiStok>>,
    lokasi: MutableState<String>,
    stokAwal: MutableDoubleState,
    stokAwalDiubah: MutableState<Boolean>,
    beratSatuanInput: MutableState<String>,
    ongkosAngkutInput: MutableState<String>,
    showBeratSatuanDialog: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    batchNoBatch: MutableState<String>,
    batchTglExpired: MutableState<Long?>,
    batchStok: MutableDoubleState,
    editGambarBlob: MutableState<ByteArray?>,
    cropImagePath: MutableState<String?>,
    showCropDialog: MutableState<Boolean>,
    farmasiKategori: MutableState<String>,
    farmasiBentuk: MutableState<String>,
    farmasiIndikasi: MutableState<String>,
    farmasiKomposisi: MutableState<String>,
    farmasiDosis: MutableState<String>,
    farmasiAturanPakai: MutableState<String>,
    farmasiKemasan: MutableState<String>,
    farmasiNoRegBpom: MutableState<String>,
    farmasiHet: MutableState<String>,
    supplierSearchValue: MutableState<String>,
    listSupplier: MutableState<List<Supplier>>,
    focusSimpan: FocusRequester,
    resetBarang: () -> Unit,
    showDeleteConfirm: MutableState<Boolean>,
    showVarian: MutableState<Boolean>,
    showUnit: MutableState<Boolean>,
    showMultiPrice: MutableState<Boolean>,
    showBarcodeDialog: MutableState<Boolean>
) {
    // Me-render seluruh field form master barang sesuai tipe usaha & lebar layar yang aktif.
    BarangFormSection(
        sessionManager,
        focusNama,
        barang,
        focusHPP,
        focusHarga,
        currentTipeUsaha,
        scope,
        deleteBarang,
        focusJenis,
        jenisSearchValue,
        listJenis,
        showCariDialog,
        focusKode,
        showAddJenisModal,
        getNum,
        checkBarang,
        isEdit,
        isWideScreen,
        showScanner,
        isLoadingNum,
        showCalcHarga,
        showCalcPPN,
        showAdditionalPrices,
        showAddTypeDialog,
        focusDisc,
        focusSatuan,
        focusStok,
        customerTypes,
        focusHargaCustomerPertama,
        additionalPrices,
        lanjutDariHargaJual,
        gayaDesktop,
        saveBarang,
        listLokasi,
        lokasi,
        stokAwal,
        stokAwalDiubah,
        beratSatuanInput,
        ongkosAngkutInput,
        showBeratSatuanDialog,
        snackbarHostState,
        batchNoBatch,
        batchTglExpired,
        batchStok,
        editGambarBlob,
        cropImagePath,
        showCropDialog,
        farmasiKategori,
        farmasiBentuk,
        farmasiIndikasi,
        farmasiKomposisi,
        farmasiDosis,
        farmasiAturanPakai,
        farmasiKemasan,
        farmasiNoRegBpom,
        farmasiHet,
        supplierSearchValue,
        listSupplier,
        focusSimpan,
        resetBarang,
        showDeleteConfirm,
        showVarian,
        showUnit,
        showMultiPrice,
        showBarcodeDialog
    )
}

private fun onBarcodeScanned(
    scope: kotlinx.coroutines.CoroutineScope,
    barang: MutableState<BarangModel>,
    checkBarang: (FocusRequester) -> Unit,
    focusNama: FocusRequester,
    showScanner: MutableState<Boolean>,
    barcode: String
) {
    // kode is written before the check is launched, so barang already holds the scanned code when
    // checkBarangScan runs.
    barang.value = barang.value.copy(kode = barcode)
    scope.launch {
        // checkBarangScan gets the checkBarang callback and focusNama and runs in a coroutine; the
        // scan handler does not wait for it.
        checkBarangScan(checkBarang, focusNama)
    }
    // The scanner closes right after the launch, while the check may still be running.
    showScanner.value = false
}

// ==========================================
// LOGIKA PRINT LABEL
// ==========================================
private fun onPrintLabel(
    scope: kotlinx.coroutines.CoroutineScope,
    barang: MutableState<BarangModel>,
    snackbarHostState: SnackbarHostState,
    showPrice: Boolean,
    spec: LabelSpec,
    jumlahCetak: Int
) {
    // Orkestrasi cetak label dari form barang saat ini; hasilnya ditampilkan lewat snackbar.
    val printer = BarcodeLabelPrinter()
    // Each call builds a new BarcodeLabelPrinter and reads one snapshot of the form's barang.
    val b = barang.value
    // A single item is printed jumlahCetak times. name falls back to kode when nama is null and
    // price to 0.0 when harga is null. The print itself runs on the caller's thread before any
    // coroutine starts.
    val total = printer.printBarcodeItems(
        items = listOf(
            BarcodePrintItem(
                code = b.kode,
                name = b.nama ?: b.kode,
                price = b.harga ?: 0.0,
                quantity = jumlahCetak
            )
        ),
        showPrice = showPrice, spec = spec
    )
    scope.launch {
        // showPrintResult gets the returned total and the same printer instance; only this
        // snackbar step is launched.
        showPrintResult(snackbarHostState, total, printer)
    }
}


private fun onTampilTerhapusChange(
    scope: CoroutineScope,
    tampilTerhapus: MutableState<Boolean>,
    barangRepo: BarangRepository,
    listBarang: MutableState<List<v_BarangModel>>,
    baru: Boolean
) {
    // The flag is set first, so the toggle updates at once, before the reload finishes.
    setTampilTerhapus(tampilTerhapus, baru)
    // Muat ulang daftar barang sesuai status terhapus yang baru
    scope.launch {
        // ambilfrmBarang_sync is called with the new flag and finishes before ambilfrmBarang runs,
        // because both are sequential in the same coroutine.
        barangRepo.ambilfrmBarang_sync(terhapus = baru)
        // listBarang is replaced only when ok is true; on failure the list shown before the toggle
        // stays.
        barangRepo.ambilfrmBarang { ok, _, list ->
            if (ok) listBarang.value = list
        }
    }
}


private fun LazyListScope.barangListItems(
    halamanBarang: List<v_BarangModel>,
    onSelectBarang: (v_BarangModel) -> Unit,
    currentTipeUsaha: String,
    listSupplier: MutableState<List<SupplierModel>>,
    stockMap: MutableState<Map<String, List<StockPerLokasi>>>,
    varianStockMap: MutableState<Map<String, List<Pair<String, Double>>>>,
    batchStockMap: MutableState<Map<String, List<Triple<String, String, Double>>>>,
    unitStockMap: MutableState<Map<String, Pair<Int, Double>>>,
    hargaCustomerMap: MutableState<Map<String, snr.keikopos.barang_enigma.BarangEnigma.HargaCustomer?>>,
    multiPriceMap: MutableState<Map<String, List<snr.keikopos.barang_enigma.BarangEnigma.HargaMultiTipe>>>,
    farmasiMap: MutableState<Map<String, BarangFarmasiModel?>>,
    filteredBarang: MutableState<List<v_BarangModel>>
) {
    // One BarangRowItem per entry of the current page. Every lookup is by b.kode: missing stock,
    // varian and batch entries give empty lists and zero counts, and the supplier name is null
    // when no supplier kode matches.
    items(halamanBarang) { b ->
        BarangRowItem(
            b = b,
            onTap = { onSelectBarang(b) },
            tipeUsaha = currentTipeUsaha,
            supplierNama = getListSupplier(listSupplier).find { it.kode == b.supplier }?.nama,
            stokLokasiList = getStockMap(stockMap)[b.kode] ?: emptyList(),
            varianCount = getVarianStockMap(varianStockMap)[b.kode]?.size ?: 0,
            varianList = getVarianStockMap(varianStockMap)[b.kode] ?: emptyList(),
            batchCount = getBatchStockMap(batchStockMap)[b.kode]?.size ?: 0,
            batchList = getBatchStockMap(batchStockMap)[b.kode] ?: emptyList(),
            hargaCustomer = hargaCustomerMap.value[b.kode],
            multiPriceList = multiPriceMap.value[b.kode] ?: emptyList(),
            unitStat = getUnitStockMap(unitStockMap)[b.kode],
            farmasi = farmasiMap.value[b.kode],
        )
    }

    // The check reads filteredBarang, not halamanBarang, so "Belum ada data" appears only when the
    // whole filtered list is empty, not when a single page is empty.
    if (getFilteredBarang(filteredBarang).isEmpty()) {
        item {
            Text(
                text = "Belum ada data",
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}


/*
 * Margin and discount input row of the barang form.
 */
@Composable
private fun MarginDiscountRow(
  stokAwalTerkunci: Boolean,
  focusDisc: FocusRequester,
  barang: MutableState<BarangModel>,
  focusSatuan: FocusRequester,
  focusStok: FocusRequester,
) {
  // Row of two equal-width fields: a read-only margin and an editable discount.
  Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // Margin in percent relative to hpp; empty when it cannot be computed
    val marginDisplay = if (barang.value.harga != null && barang.value.hpp != null && barang.value.hpp!! != 0.0) {
      // The margin is computed against hpp: harga 12000 with hpp 10000 gives (2000 / 10000) × 100
      // = 20, and harga 8000 gives -20. The zero-hpp guard above avoids division by zero; a null
      // harga or hpp leaves the field empty.
      val margin = ((barang.value.harga!! - barang.value.hpp!!) / barang.value.hpp!!) * 100
      // The percentage is shown through formatThousandSeparator rather than as a raw Double.
      margin.formatThousandSeparator()
    } else {
      ""
    }
    // readOnly with an empty onValueChange, so margin changes only through harga or hpp.
    CustomInput(
      value = marginDisplay,
      onValueChange = { },
      label = "Margin (%)",
      readOnly = true,
      modifier = Modifier
        .weight(1f)
        .focusProperties {
        },
      supportingText = "Persentase margin keuntungan",
      textAlign = TextAlign.End,
    )
    // disc is shown as a Long, so a fractional stored value loses its fraction on display. Input
    // keeps only digits, so "12.5" is stored as 125.0.
    CustomInput(
      value = barang.value.disc?.toLong()?.toString() ?: "",
      onValueChange = { newValue: String ->
        barang.value = barang.value.copy(disc = newValue.filter { it.isDigit() }.toDoubleOrNull())
      },
      label = "Discount (%)",
      modifier = Modifier
        .weight(1f)
        .focusRequester(focusDisc),
      keyboardOptions = KeyboardOptions(
        keyboardType = KeyboardType.Number,
        imeAction = ImeAction.Next,
      ),
      keyboardActions = KeyboardActions(
        onNext = {
          if (stokAwalTerkunci) {
            // When stokAwalTerkunci is true, Next skips the satuan field and goes straight to
            // stok.
            focusStok.requestFocus()
          } else {
            focusSatuan.requestFocus()
          }
        }
      ),
      isNumericOnly = true,
      supportingText = "Persentase diskon barang",
      textAlign = TextAlign.End,
    )
  }
}

