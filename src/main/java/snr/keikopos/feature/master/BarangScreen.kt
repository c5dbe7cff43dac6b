/*
 * Builds the item master screen in Compose: a form for one item's identity, prices, opening stock
 * per location, product type, pharmacy data and supplier, plus a searchable, sortable item list.
 * BarangScreen remembers every piece of state, wires the load, select, save and delete lambdas,
 * and packs them into a BarangScreenContext for barangScreenContent. That content lays out
 * BarangFormSection and, on wide screens, BarangListSection beside it. Inputs never own data: each
 * writes a copied BarangModel back into the shared barang state, so sections, dialogs and effects
 * all read one value.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.focusProperties
import snr.keikopos.global.formatThousandSeparator
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.ui.unit.Dp
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.input.key.isCtrlPressed
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.services.BackgroundSyncManager


// Read and write helpers for the BarangScreen state delegates (form fields, batch fields,
// and dialog visibility flags).

private fun getFarmasiDosis(farmasiDosis: MutableState<String>): String = farmasiDosis.value
/**
 * Each setter assigns straight into the MutableState, so Compose sees the write and recomposes
 * every reader of that state. The pairs add no checks or conversions, so a caller that needs
 * trimming or parsing must do it before calling the setter.
 */
private fun setFarmasiDosis(farmasiDosis: MutableState<String>, v: String) { farmasiDosis.value = v }
private fun getFarmasiAturanPakai(farmasiAturanPakai: MutableState<String>): String = farmasiAturanPakai.value
private fun setFarmasiAturanPakai(farmasiAturanPakai: MutableState<String>, v: String) { farmasiAturanPakai.value = v }
private fun getFarmasiNoRegBpom(farmasiNoRegBpom: MutableState<String>): String = farmasiNoRegBpom.value
private fun setFarmasiNoRegBpom(farmasiNoRegBpom: MutableState<String>, v: String) { farmasiNoRegBpom.value = v }
private fun getFarmasiHet(farmasiHet: MutableState<String>): String = farmasiHet.value
private fun setFarmasiHet(farmasiHet: MutableState<String>, v: String) { farmasiHet.value = v }
/**
 * Kemasan is nullable, unlike dosis and aturan pakai, so a reset or a missing pharmacy row stores
 * null here instead of an empty string. The form field shows null as "".
 */
private fun getFarmasiKemasan(farmasiKemasan: MutableState<String?>): String? = farmasiKemasan.value
private fun setFarmasiKemasan(farmasiKemasan: MutableState<String?>, v: String?) { farmasiKemasan.value = v }

private fun getBarang(barang: MutableState<BarangModel>): BarangModel = barang.value
private fun setBarang(barang: MutableState<BarangModel>, v: BarangModel) { barang.value = v }

private fun getLokasi(lokasi: MutableState<String>): String = lokasi.value
private fun setLokasi(lokasi: MutableState<String>, v: String) { lokasi.value = v }

private fun getJenisSearchValue(jenisSearchValue: MutableState<TextFieldValue>): TextFieldValue = jenisSearchValue.value
private fun setJenisSearchValue(jenisSearchValue: MutableState<TextFieldValue>, v: TextFieldValue) { jenisSearchValue.value = v }

private fun getSupplierSearchValue(supplierSearchValue: MutableState<TextFieldValue>): TextFieldValue = supplierSearchValue.value
private fun setSupplierSearchValue(supplierSearchValue: MutableState<TextFieldValue>, v: TextFieldValue) { supplierSearchValue.value = v }

/**
 * MutableDoubleState is read and written through doubleValue, which keeps the Double unboxed on
 * every keystroke in the opening-stock and batch-stock fields.
 */
private fun getStokAwal(stokAwal: MutableDoubleState): Double = stokAwal.doubleValue
private fun setStokAwal(stokAwal: MutableDoubleState, v: Double) { stokAwal.doubleValue = v }
private fun getStokAwalDiubah(stokAwalDiubah: MutableState<Boolean>): Boolean = stokAwalDiubah.value
/**
 * stokAwalDiubah records that the user typed an opening stock. While it is false, changing the
 * lokasi or reopening a variant reloads the stored opening stock for that location. While it is
 * true, the typed number is kept.
 */
private fun setStokAwalDiubah(stokAwalDiubah: MutableState<Boolean>, v: Boolean) { stokAwalDiubah.value = v }

private fun getBatchNoBatch(batchNoBatch: MutableState<String>): String = batchNoBatch.value
private fun setBatchNoBatch(batchNoBatch: MutableState<String>, v: String) { batchNoBatch.value = v }
private fun getBatchTglExpired(batchTglExpired: MutableState<String>): String = batchTglExpired.value
private fun setBatchTglExpired(batchTglExpired: MutableState<String>, v: String) { batchTglExpired.value = v }
private fun getBatchStok(batchStok: MutableDoubleState): Double = batchStok.doubleValue
private fun setBatchStok(batchStok: MutableDoubleState, v: Double) { batchStok.doubleValue = v }

private fun getIsEdit(isEdit: MutableState<Boolean>): Boolean = isEdit.value
/**
 * Unlike its neighbours, setIsEdit is not private, so code outside this file can switch the form
 * between new-item and edit mode. Edit mode makes the code field read-only and stops getNum from
 * replacing the code.
 */
fun setIsEdit(isEdit: MutableState<Boolean>, v: Boolean) { isEdit.value = v }

private fun getKodeAwal(kodeAwal: MutableState<String>): String = kodeAwal.value
private fun setKodeAwal(kodeAwal: MutableState<String>, v: String) { kodeAwal.value = v }
/**
 * A non-null value makes BarangScreen draw the "Kode Sudah Dipakai" dialog. Setting it back to
 * null is what closes that dialog, both on dismiss and at the start of onKodeBentrokConfirmed.
 */
private fun getKodeBentrok(kodeBentrok: MutableState<KodeSudahDipakaiException?>): KodeSudahDipakaiException? = kodeBentrok.value
private fun setKodeBentrok(kodeBentrok: MutableState<KodeSudahDipakaiException?>, v: KodeSudahDipakaiException?) { kodeBentrok.value = v }

private fun getShowDeleteConfirm(showDeleteConfirm: MutableState<Boolean>): Boolean = showDeleteConfirm.value
private fun setShowDeleteConfirm(showDeleteConfirm: MutableState<Boolean>, v: Boolean) { showDeleteConfirm.value = v }

/**
 * isLoadingNum is true while getNum is waiting for a new code. During that time the generate
 * button is disabled and shows a small loading indicator instead of its icon.
 */
private fun getIsLoadingNum(isLoadingNum: MutableState<Boolean>): Boolean = isLoadingNum.value
private fun setIsLoadingNum(isLoadingNum: MutableState<Boolean>, v: Boolean) { isLoadingNum.value = v }

/**
 * showCariDialog opens the search sheet that hosts a second BarangListSection. F5 sets it from
 * several places: the screen-level key handler, the jenis and kode fields, and the search button.
 */
private fun getShowCariDialog(showCariDialog: MutableState<Boolean>): Boolean = showCariDialog.value
private fun setShowCariDialog(showCariDialog: MutableState<Boolean>, v: Boolean) { showCariDialog.value = v }

private fun getShowAddJenisModal(showAddJenisModal: MutableState<Boolean>): Boolean = showAddJenisModal.value
private fun setShowAddJenisModal(showAddJenisModal: MutableState<Boolean>, v: Boolean) { showAddJenisModal.value = v }

private fun getShowMultiPrice(showMultiPrice: MutableState<Boolean>): Boolean = showMultiPrice.value
private fun setShowMultiPrice(showMultiPrice: MutableState<Boolean>, v: Boolean) { showMultiPrice.value = v }

private fun getShowCalcHarga(showCalcHarga: MutableState<Boolean>): Boolean = showCalcHarga.value
private fun setShowCalcHarga(showCalcHarga: MutableState<Boolean>, v: Boolean) { showCalcHarga.value = v }

private fun getShowCalcPPN(showCalcPPN: MutableState<Boolean>): Boolean = showCalcPPN.value
private fun setShowCalcPPN(showCalcPPN: MutableState<Boolean>, v: Boolean) { showCalcPPN.value = v }

private fun getShowVarian(showVarian: MutableState<Boolean>): Boolean = showVarian.value
private fun setShowVarian(showVarian: MutableState<Boolean>, v: Boolean) { showVarian.value = v }

private fun getShowUnit(showUnit: MutableState<Boolean>): Boolean = showUnit.value
private fun setShowUnit(showUnit: MutableState<Boolean>, v: Boolean) { showUnit.value = v }

private fun getShowScanner(showScanner: MutableState<Boolean>): Boolean = showScanner.value
private fun setShowScanner(showScanner: MutableState<Boolean>, v: Boolean) { showScanner.value = v }

private fun getShowBarcodeDialog(showBarcodeDialog: MutableState<Boolean>): Boolean = showBarcodeDialog.value
private fun setShowBarcodeDialog(showBarcodeDialog: MutableState<Boolean>, v: Boolean) { showBarcodeDialog.value = v }

private fun getShowCropDialog(showCropDialog: MutableState<Boolean>): Boolean = showCropDialog.value
private fun setShowCropDialog(showCropDialog: MutableState<Boolean>, v: Boolean) { showCropDialog.value = v }

/**
 * showFormBarang is set only when handleSelectBarang or the save path is told the form lives in a
 * sheet. BarangScreen passes false for that case.
 */
private fun getShowFormBarang(showFormBarang: MutableState<Boolean>): Boolean = showFormBarang.value
private fun setShowFormBarang(showFormBarang: MutableState<Boolean>, v: Boolean) { showFormBarang.value = v }

private fun getShowBeratSatuanDialog(showBeratSatuanDialog: MutableState<Boolean>): Boolean = showBeratSatuanDialog.value
private fun setShowBeratSatuanDialog(showBeratSatuanDialog: MutableState<Boolean>, v: Boolean) { showBeratSatuanDialog.value = v }

private fun getBeratSatuanInput(beratSatuanInput: MutableState<String>): String = beratSatuanInput.value
private fun setBeratSatuanInput(beratSatuanInput: MutableState<String>, v: String) { beratSatuanInput.value = v }

/**
 * Shows the item list. At the top is a search field, paired with a Tampilkan Terhapus switch on
 * desktop or with a sort row elsewhere. Below it is either a desktop grid of every filtered item
 * or a paged LazyColumn with a pagination bar. It reads filteredBarang, which BarangScreen
 * rebuilds from listBarang, the search text and the sort keys. It writes only the search text, the
 * sort keys, the deleted-items switch and, through that switch, listBarang. The maps keyed by item
 * code are passed through unchanged to the row renderers.
 */
@Composable
private fun BarangListSection(
    searchBarangText: MutableState<String>,
    filteredBarang: MutableState<List<v_BarangModel>>,
    onSelectBarang: (v_BarangModel) -> Unit,
    currentTipeUsaha: String,
    scope: CoroutineScope,
    barangRepo: BarangRepository,
    tampilTerhapus: MutableState<Boolean>,
    listBarang: MutableState<List<v_BarangModel>>,
    isWideScreen: State<Boolean>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    listJenis: MutableState<List<JenisModel>>,
    listSupplier: MutableState<List<SupplierModel>>,
    stockMap: MutableState<Map<String, List<StockPerLokasi>>>,
    varianStockMap: MutableState<Map<String, List<Pair<String, Double>>>>,
    batchStockMap: MutableState<Map<String, List<Triple<String, String, Double>>>>,
    unitStockMap: MutableState<Map<String, Pair<Int, Double>>>,
    hargaCustomerMap: MutableState<Map<String, List<Pair<String, Double>>>>,
    multiPriceMap: MutableState<Map<String, List<BarangMultiPriceModel>>>,
    farmasiMap: MutableState<Map<String, BarangFarmasiEntity>>,
    modifier: Modifier = Modifier
) {
    // Pagination UI state
    var perHalaman by remember { mutableIntStateOf(50) }
    // The page index is 1-based. It is remembered inside this composable, so the copy beside the
    // form and the copy in the search sheet each keep their own page and page size.
    var halaman by remember { mutableIntStateOf(1) }
    val query = searchBarangText.value
    val totalItems = filteredBarang.value.size
    // Returns to page 1 whenever the query, the number of filtered items or the page size changes.
    // This keeps a narrower result from leaving the user on a page past its end.
    androidx.compose.runtime.LaunchedEffect(query, totalItems, perHalaman) {
        halaman = 1
    }
    // coerceAtLeast(1) keeps the range used by coerceIn from being empty. If totalHalaman returned
    // 0 for an empty list, coerceIn(1, 0) would throw.
    val totalPages = totalHalaman(filteredBarang.value.size, perHalaman).coerceAtLeast(1)
    // halaman can exceed totalPages during the frame before the reset effect runs, so the page
    // drawn is clamped. For example, halaman 5 with 3 pages draws page 3.
    val halamanAktif = halaman.coerceIn(1, totalPages)
    // Only this slice goes to the LazyColumn. The desktop grid gets the whole filteredBarang list
    // instead.
    val halamanBarang: List<v_BarangModel> = potongHalamanDaftar(filteredBarang.value, halamanAktif, perHalaman)
    // Gaya desktop hanya dipakai di luar Android.
    val useDesktopStyle = CommonUiDimens.isDesktopLayoutActive() &&
        !CommonUiDimens.isAndroid()


    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Desktop: pencarian + switch Tampilkan Terhapus sejajar. Non-desktop: BarisCariUrut.
        if (useDesktopStyle) {
            // Desktop header row: the search field takes the remaining width through weight(1f),
            // and the switch keeps its natural width at the right end.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = DesktopMetrics.cellPadX),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The label widens for APOTEK because that business type can also be searched by
                // pharmacy fields. The filter itself runs in BarangScreen's filterBarang effect,
                // not here.
                CustomInput(
                    value = searchBarangText.value,
                    onValueChange = { searchBarangText.value = it },
                    placeholder = "Cari Daftar Barang",
                    modifier = Modifier.weight(1f),
                    label = if (currentTipeUsaha == "APOTEK") {
                        "Kode, nama, indikasi, BPOM..."
                    } else {
                        "Kode atau nama..."
                    },
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    tooltip = "Filter daftar barang dengan kode atau nama"
                )
                // Turning the switch reloads the repository with or without deleted rows and
                // replaces listBarang. That change re-runs the filter effect in BarangScreen,
                // which refreshes filteredBarang and therefore this list.
                CommonCompactSwitch(
                    checked = tampilTerhapus.value,
                    onCheckedChange = { checked ->
                        tampilTerhapus.value = checked
                        scope.launch {
                            // The tenant and location come from tenantIdAktif and lokasiAktifId at
                            // the moment of the switch, not from the lokasi chosen in the form.
                            barangRepo.loadAll(tenantIdAktif(), lokasiAktifId(), includeTerhapus = checked)
                            // The result of an empty-text search is passed through
                            // filterBarangAktifTerakhirDulu before it becomes listBarang. Search
                            // narrowing happens later in the filter effect, so the repository
                            // query text here stays empty.
                            listBarang.value = filterBarangAktifTerakhirDulu(barangRepo.search("").data)
                        }
                    },
                    label = "Tampilkan Terhapus",
                    tooltip = "Ikut menampilkan barang yang sudah dihapus (tombstone). Buka barisnya lalu Simpan untuk menghidupkannya kembali. Barang yang sudah bertransaksi tidak bisa dihapus — nonaktifkan lewat switch Aktif."
                )
            }
        } else {
            // Non-desktop header: the keys "nama", "kode", "stok" and "harga" are stored in
            // urutKey, and urutNaik holds the sort direction. Both are keys of the filter effect
            // in BarangScreen, so picking a new sort re-sorts filteredBarang.
            BarisCariUrut(
                isWideScreen.value,
                listOf(
                    "nama" to "Nama",
                    "kode" to "Kode",
                    "stok" to "Stok",
                    "harga" to "Harga"
                ),
                urutKey.value,
                { urutKey.value = it },
                urutNaik.value,
                { urutNaik.value = it }
            ) { fieldModifier ->
                CustomInput(
                    value = searchBarangText.value,
                    onValueChange = { searchBarangText.value = it },
                    placeholder = "Cari Daftar Barang",
                    modifier = fieldModifier,
                    label = if (currentTipeUsaha == "APOTEK") {
                        "Kode, nama, indikasi, BPOM..."
                    } else {
                        "Kode atau nama..."
                    }
                )
            }
        }
        Spacer(Modifier.height(16.dp))
        HorizontalDivider()

        // The grid receives label lambdas instead of maps. Each lambda looks up a name or a stock
        // summary by jenis, supplier or item code, so an unknown code falls back to whatever the
        // label helper returns for a missing entry.
        if (useDesktopStyle) {
            // Desktop: grid berisi seluruh daftar; non-desktop: daftar per halaman.
            BarangDesktopGrid(
                items = filteredBarang.value,
                jenisLabel = { brg -> jenisLabel(listJenis, brg) },
                supplierLabel = { brg -> supplierLabel(listSupplier, brg) },
                stockLabel = { kode -> stockLabel(stockMap, kode) },
                varianStockLabel = { kode -> varianStockLabel(varianStockMap, kode) },
                batchStockLabel = { kode -> batchStockLabel(batchStockMap, kode) },
                unitStockLabel = { kode -> unitStockLabel(unitStockMap, kode) },
                onEdit = onSelectBarang,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            )
        } else {
            // weight(1f) lets the list take the height left between the search header and the
            // pagination bar, so the bar stays visible below it.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                // barangLazyContent gets the current page slice to draw, plus the full
                // filteredBarang state as its last argument.
                barangLazyContent(
                    halamanBarang,
                    onSelectBarang,
                    currentTipeUsaha,
                    listSupplier,
                    stockMap,
                    varianStockMap,
                    batchStockMap,
                    unitStockMap,
                    hargaCustomerMap,
                    multiPriceMap,
                    farmasiMap,
                    filteredBarang
                )
            }
        }

        // Bar paginasi hanya untuk tampilan non-desktop.
        if (!useDesktopStyle) {
            // Worked example: page 3, 50 per page and 120 items gives startIdx 101. endIdx is
            // min(150, 120) = 120, so the bar shows 101–120 of 120. An empty list gives 0–0 of 0.
            val startIdx = if (filteredBarang.value.isEmpty()) 0 else (halamanAktif - 1) * perHalaman + 1
            val endIdx = (halamanAktif * perHalaman).coerceAtMost(filteredBarang.value.size)
            // onPerPage only changes perHalaman. The LaunchedEffect above then resets halaman to
            // 1, because perHalaman is one of its keys.
            DesktopMetaBar(
                fromIndex = startIdx,
                toIndex = endIdx,
                total = filteredBarang.value.size,
                currentPage = halamanAktif,
                perPage = perHalaman,
                onPage = { halaman = it },
                onPerPage = { perHalaman = it },
                perPageOptions = PILIHAN_PER_HALAMAN,
            )
        }
    }
}

// BarangFormSection lays out the item form fields (jenis, code, name, prices, stock, batch,
// pharmacy data and action buttons); the helpers below hold the bodies of its callbacks.

fun barangFormSectionHarga(barang: MutableState<BarangModel>, it: String) { barang.value = barang.value.copy(harga = it.toDoubleOrNull()) }
/**
 * In edit mode the typed text is dropped, so the stored code cannot change even though the field
 * also shows as read-only and disabled. In new-item mode every keystroke replaces kode with no
 * trimming.
 */
fun barangFormSectionKode(isEdit: MutableState<Boolean>, barang: MutableState<BarangModel>, it: String) { if (!isEdit.value) barang.value = barang.value.copy(kode = it) }
fun barangFormSectionNama(barang: MutableState<BarangModel>, it: String) { barang.value = barang.value.copy(nama = it) }
fun barangFormSectionHpp(barang: MutableState<BarangModel>, it: String) { barang.value = barang.value.copy(hpp = it.toDoubleOrNull()) }
/**
 * Unparsable text becomes 0.0, and the changed flag is set even then. This stops the lokasi effect
 * and the variant refresh from overwriting what the user typed.
 */
fun barangFormSectionStokAwal(stokAwal: MutableState<Double>, stokAwalDiubah: MutableState<Boolean>, it: String) { stokAwal.value = it.toDoubleOrNull() ?: 0.0; stokAwalDiubah.value = true }
fun barangFormSectionSatuan(barang: MutableState<BarangModel>, it: String) { barang.value = barang.value.copy(satuan = it) }
/**
 * Builds the tooltip for the weight/freight button, treating null as 0. With both values zero it
 * shows the generic text. With only weight set it shows the weight and Rp 0 freight. With only
 * freight set it shows the freight as a whole number. With both set it shows freight divided by
 * weight: 10000 / 500 gives 20 per gram.
 */
fun tooltipBiayaPerSatuan(beratSatuan: Double?, ongkosAngkut: Double?): String {
    val berat = beratSatuan ?: 0.0
    val ongkos = ongkosAngkut ?: 0.0
    if (berat <= 0.0 && ongkos <= 0.0) return "Biaya Angkut via Pihak Kedua"
    if (ongkos <= 0.0) return "Berat/Satuan ${TextHelper.formatQty(berat)}gr • Ongkir Rp 0"
    if (berat <= 0.0) return "Berat/Satuan Rp 0/gr • Ongkir ${ongkos.toLong().toString()}"
    // The division is reached only when berat is above 0, because the berat <= 0 case has already
    // returned.
    val biayaPerGram = ongkos / berat
    val biayaPerGramStr = TextHelper.formatQty(biayaPerGram)
    return "Biaya Angkut/Gr Rp $biayaPerGramStr"
}
/**
 * Copies the current weight and freight into the dialog's text states, then opens the dialog.
 * Weight keeps its Double text, so 250.0 becomes "250.0". Freight drops a trailing ".0", so 5000.0
 * becomes "5000". A null value becomes "".
 */
fun barangFormSectionBeratSatuan(
    barang: MutableState<BarangModel>,
    beratSatuanInput: MutableState<String>,
    ongkosAngkutInput: MutableState<String>,
    showBeratSatuanDialog: MutableState<Boolean>
) {
    beratSatuanInput.value = barang.value.beratSatuan?.toString() ?: ""
    ongkosAngkutInput.value = barang.value.ongkosAngkut?.toString()?.removeSuffix(".0") ?: ""
    showBeratSatuanDialog.value = true
}

/**
 * Refuses a blank code or the code "0", showing a prompt instead. Otherwise it recomputes the
 * item's stock through BarangStockRecalculator and reports the value it returns. The snackbar
 * suspends this coroutine until it is dismissed.
 */
suspend fun barangFormSectionSync(snackbarHostState: SnackbarHostState, barang: MutableState<BarangModel>) {
    if (barang.value.kode.isBlank() || barang.value.kode == "0") {
        snackbarHostState.showSnackbar("Pilih barang dulu sebelum sync")
    } else {
        val stok = BarangStockRecalculator.syncStokFromLedgerOrAwal(barang.value.kode)
        snackbarHostState.showSnackbar("Stok $stok diperbarui")
    }
}
/**
 * Handles typing in the Jenis field. The raw text is kept for display, and barang.jenis is set to
 * the kode of a jenis whose name matches exactly. Any other text, including a different letter
 * case, stores null. For example, "obat" against a jenis named "Obat" clears jenis.
 */
private fun barangFormSectionLambda230_0_0_0(
    jenisSearchValue: MutableState<TextFieldValue>,
    listJenis: MutableState<List<JenisModel>>,
    barang: MutableState<BarangModel>,
    value: TextFieldValue
) {
    jenisSearchValue.value = value
    if (value.text.isNotBlank()) {
        // Reads back the value just stored, which equals value.text. The lookup is a
        // case-sensitive == on the name.
        val selectedName = jenisSearchValue.value.text
        val selectedJenis = listJenis.value.find { it.nama == selectedName }
        barang.value = barang.value.copy(jenis = selectedJenis?.kode)
    } else {
        barang.value = barang.value.copy(jenis = null)
    }
}
/**
 * Trailing icons of the code field. On wide screens the CARI button starts getNum and opens the
 * search sheet in the same click. On narrow screens a search icon opens the scanner instead. Three
 * more buttons follow: an F5 list search enabled only with a hardware keyboard, a generate-code
 * button, and a button that moves focus to the name field.
 */
@Composable
fun barangFormSectionLambda230_1_3(
    scope: CoroutineScope,
    getNum: suspend (() -> Unit),
    isWideScreen: State<Boolean>,
    showScanner: MutableState<Boolean>,
    showCariDialog: MutableState<Boolean>,
    isLoadingNum: MutableState<Boolean>,
    isEdit: MutableState<Boolean>,
    focusNama: FocusRequester
) {
    if (isWideScreen.value) {
        // In a new-item form, one click both fetches a fresh code and opens the search sheet. In
        // edit mode getNum returns at once, so only the sheet opens.
        CustomButton(
            text = "CARI (F5)",
            onClick = {
                scope.launch { getNum() }
                showCariDialog.value = true
            },
            modifier = Modifier.fillMaxHeight(),
            fillMaxWidth = false,
            icon = SearchIcon,
            tooltip = "Cari barang"
        )
    } else {
        IconButton(
            onClick = { showScanner.value = true },
            contentDescription = "Cari / Scan Barang"
        ) {
            Icon(SearchIcon, "Cari")
        }
    }
    // onKeyEvent on the button only receives keys while the button itself has focus. F5 pressed
    // elsewhere is caught by the onPreviewKeyEvent handlers on the fields and on the screen
    // column.
    IconButton(
        onClick = { showCariDialog.value = true },
        enabled = AppViewportState.isHardwareKeyboardAvailable(),
        modifier = Modifier.onKeyEvent { event ->
            if (event.type == KeyEventType.KeyDown && event.key == Key.F5) {
                showCariDialog.value = true
                true
            } else {
                false
            }
        },
        contentDescription = "Cari barang dari daftar (F5)"
    ) {
        Icon(SearchIcon, "Cari dari daftar")
    }
    // Disabled while a code is loading or in edit mode. getNum also returns early in edit mode, so
    // the code cannot be replaced either way.
    IconButton(
        onClick = {
            scope.launch {
                getNum()
            }
        },
        enabled = !isLoadingNum.value && !isEdit.value,
        contentDescription = "Generate kode barang baru"
    ) {
        if (isLoadingNum.value) {
            SmallLoadingIndicator()
        } else {
            Icon(Refresh, "Generate Kode")
        }
    }
    IconButton(
        onClick = {
            focusNama.requestFocus()
        },
        contentDescription = "Buka input nama barang"
    ) {
        Icon(Add, "Input")
    }
}
/**
 * Calculator menu on the HPP field. menuExpanded is local to this composable. Each item first
 * closes the menu, then raises one of two flags, and BarangScreen shows the matching dialog while
 * that flag is true.
 */
@Composable
private fun barangFormSectionLambda230_4(
    showCalcHarga: MutableState<Boolean>,
    showCalcPPN: MutableState<Boolean>
) {
    var menuExpanded by remember { mutableStateOf(false) }
    Box {
        IconButton(
            onClick = { menuExpanded = true },
            contentDescription = "Kalkulator Harga"
        ) {
            Icon(Calculator, "Kalkulator Harga")
        }
        DropdownMenu(
            expanded = menuExpanded,
            onDismissRequest = { menuExpanded = false }
        ) {
            DropdownMenuItem(
                text = { Text("Margin / Diskon") },
                onClick = { menuExpanded = false; showCalcHarga.value = true },
                leadingIcon = {
                    Icon(
                        Calculator,
                        null,
                        tint = MaterialTheme.colorScheme.primary
                    )
                },
                modifier = Modifier.tooltip("Hitung harga jual dari HPP + profit, atau harga setelah diskon")
            )
            HorizontalDivider()
            DropdownMenuItem(
                text = { Text("PPN") },
                onClick = { menuExpanded = false; showCalcPPN.value = true },
                leadingIcon = {
                    Icon(BiayaIcon, null, tint = MaterialTheme.colorScheme.error)
                },
                modifier = Modifier.tooltip("Hitung HPP dasar dari harga beli setelah dipotong PPN")
            )
        }
    }
}
/**
 * The first button toggles the customer-price section, and its icon follows the current state. The
 * second sets showAddTypeDialog, which BarangScreen answers with the "Tipe Harga Baru" dialog.
 */
@Composable
private fun barangFormSectionLambda230_5(
    showAdditionalPrices: MutableState<Boolean>,
    showAddTypeDialog: MutableState<Boolean>
) {
    IconButton(
        onClick = { showAdditionalPrices.value = !showAdditionalPrices.value },
        contentDescription = "Atur harga khusus per tipe customer"
    ) {
        Icon(
            if (showAdditionalPrices.value) ExpandIcon else Icons.Default.KeyboardArrowUp,
            "Harga Khusus"
        )
    }
    IconButton(
        onClick = { showAddTypeDialog.value = true },
        contentDescription = "Tambah tipe customer baru"
    ) {
        Icon(AddBox, "Tambah Tipe Customer")
    }
}
/**
 * Draws the margin/discount field in one of two forms. When opening stock is locked, the field is
 * disabled and its Next action targets focusStok. Otherwise Next moves to the unit field.
 */
@Composable
private fun barangFormSectionLambda230_6(
    stokAwalTerkunci: Boolean,
    focusDisc: FocusRequester,
    barang: MutableState<BarangModel>,
    focusSatuan: FocusRequester,
    focusStok: FocusRequester
) {
    if (!stokAwalTerkunci) {
        CustomInput(
            value = barang.value.disc?.let { it.toLong().toString() } ?: "",
            onValueChange = {
                barang.value = barang.value.copy(disc = it.toDoubleOrNull())
            },
            label = "Margin/Diskon%",
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusDisc),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(onNext = { focusSatuan.requestFocus() }),
            visualTransformation = ThousandSeparatorTransformation(),
            textAlign = TextAlign.End,
            supportingText = "Margin atau diskon barang aktif"
        )
    } else {
        CustomInput(
            value = barang.value.disc?.let { it.toLong().toString() } ?: "",
            onValueChange = {
                barang.value = barang.value.copy(disc = it.toDoubleOrNull())
            },
            label = "Margin/Diskon%",
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusDisc),
            enabled = false,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Next
            ),
            keyboardActions = KeyboardActions(onNext = { focusStok.requestFocus() }),
            visualTransformation = ThousandSeparatorTransformation(),
            textAlign = TextAlign.End,
            supportingText = "Margin atau diskon barang aktif"
        )
    }
}
/**
 * Draws one price input per entry in customerTypes, including default types, but only while the
 * section is toggled open and the list is not empty. Prices are read and written by type name in
 * additionalPrices.
 */
@Composable
private fun barangFormSectionLambda230_7(
    showAdditionalPrices: MutableState<Boolean>,
    customerTypes: MutableState<List<CustomerTypeEntity>>,
    focusHargaCustomerPertama: FocusRequester,
    additionalPrices: MutableState<Map<String, Double>>,
    isTrue: Boolean
) {
    if (showAdditionalPrices.value && customerTypes.value.isNotEmpty()) {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            HorizontalDivider()
            Spacer(Modifier.height(8.dp))
            customerTypes.value.forEachIndexed { index, type ->
                val price = additionalPrices.value[type.nama] ?: 0.0
                CustomInput(
                    value = price.let { it.toLong().toString() },
                    onValueChange = { newPrice ->
                        val current = additionalPrices.value.toMutableMap()
                        val priceDouble = newPrice.toDoubleOrNull() ?: 0.0
                        current[type.nama] = priceDouble
                        additionalPrices.value = current
                    },
                    label = "Harga ${type.nama}",
                    modifier = Modifier
                        .fillMaxWidth()
                        .let { mod ->
                            if (index == 0) mod.focusRequester(focusHargaCustomerPertama) else mod
                        },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = if (index < customerTypes.value.lastIndex) ImeAction.Next else ImeAction.Done
                    ),
                    visualTransformation = ThousandSeparatorTransformation(),
                    textAlign = TextAlign.End,
                    supportingText = type.deskripsi?.takeIf { it.isNotBlank() }
                        ?: "Harga khusus untuk tipe customer ${type.nama}"
                )
                if (index < customerTypes.value.lastIndex) {
                    Spacer(Modifier.height(4.dp))
                }
            }
            Spacer(Modifier.height(8.dp))
        }
    }
}
/**
 * Location picker for the opening stock. Its items are location codes, not names. Off desktop the
 * placeholder is always "-- pilih lokasi --". On desktop a placeholder appears only while no
 * location is chosen.
 */
@Composable
private fun barangFormSectionLambda230_13_4(
    gayaDesktop: Boolean,
    listLokasi: MutableState<List<LokasiModel>>,
    lokasi: MutableState<String>,
    lokasiExpanded: MutableState<Boolean>
) {
    val lokasiPlaceholder =
        when {
            !gayaDesktop -> "-- pilih lokasi --"
            lokasi.value.isEmpty() -> "Stok Awal — pilih lokasi"
            else -> null
        }
    CustomSuggestDropdown(
        value = lokasi.value,
        onValueChange = { lokasi.value = it },
        label = "Lokasi Stok Awal",
        items = listLokasi.value.map { it.kode },
        isExpanded = lokasiExpanded.value,
        onExpandedChange = { lokasiExpanded.value = it },
        modifier = if (gayaDesktop) {
            Modifier
                .widthIn(min = 220.dp)
                .fillMaxWidth()
                .tooltip("Pilih lokasi penyimpanan stok awal barang ini")
        } else {
            Modifier.fillMaxWidth().tooltip("Pilih lokasi penyimpanan stok awal barang ini")
        },
        placeholderText = lokasiPlaceholder
    )
}
/**
 * Read-only product-type field with its menu. The stored key is shown through the label at the
 * same index in tipeOptions. A key missing from the options shows as itself, and a null key shows
 * "".
 */
@Composable
private fun ExposedDropdownMenuBoxScope.barangFormSectionLambda230_20(
    tipeOptions: List<String>,
    tipeLabels: List<String>,
    barang: MutableState<BarangModel>,
    tipeExpanded: MutableState<Boolean>,
    currentTipeUsaha: String?
) {
    CustomInput(
        value = barang.value.tipeProduk?.let { key ->
            tipeLabels.getOrNull(tipeOptions.indexOf(key)) ?: key
        } ?: "",
        onValueChange = {},
        label = "Tipe Produk",
        modifier = Modifier
            .menuAnchor()
            .fillMaxWidth(),
        readOnly = true,
        trailingIcon = {
            ExposedDropdownMenuDefaults.TrailingIcon(
                expanded = tipeExpanded.value
            )
        },
        supportingText = "Jenis produk sesuai tipe usaha aktif"
    )
    ExposedDropdownMenu(
        expanded = tipeExpanded.value,
        onDismissRequest = { tipeExpanded.value = false }
    ) {
        tipeOptions.forEachIndexed { index, key ->
            DropdownMenuItem(
                text = { Text(tipeLabels[index]) },
                onClick = {
                    barang.value = barang.value.copy(
                        tipeProduk = if (key == "") null else key
                    )
                    tipeExpanded.value = false
                }
            )
        }
    }
}
/**
 * Pharmacy data card. Each field writes both its own farmasi state and the matching field on
 * barang. handleSelectBarang and resetFormForNewBarang fill the separate states, while anything
 * that reads barang sees the typed values too.
 */
@Composable
private fun barangFormSectionLambda230_22(
    farmasiKategori: MutableState<String?>,
    farmasiBentuk: MutableState<String?>,
    farmasiIndikasi: MutableState<String>,
    farmasiKomposisi: MutableState<String>,
    farmasiDosis: MutableState<String>,
    farmasiAturanPakai: MutableState<String>,
    farmasiKemasan: MutableState<String?>,
    farmasiNoRegBpom: MutableState<String>,
    farmasiHet: MutableState<String>,
    barang: MutableState<BarangModel>
) {
    Text(
        "Data Farmasi",
        style = MaterialTheme.typography.labelLarge,
        color = MaterialTheme.colorScheme.primary
    )
    CommonMiniDivider(color = MaterialTheme.colorScheme.primary.copy(alpha = 0.3f))
    Spacer(Modifier.height(4.dp))
    CustomInput(
        value = farmasiKategori.value ?: "",
        onValueChange = {
            farmasiKategori.value = it; barang.value =
            barang.value.copy(farmasiKategori = it)
        },
        label = "Kategori Obat",
        modifier = Modifier.fillMaxWidth()
    )
    Spacer(Modifier.height(4.dp))
    CustomInput(
        value = farmasiBentuk.value ?: "",
        onValueChange = {
            farmasiBentuk.value = it; barang.value = barang.value.copy(farmasiBentuk = it)
        },
        label = "Bentuk Sediaan",
        modifier = Modifier.fillMaxWidth()
    )
    Spacer(Modifier.height(4.dp))
    CustomInput(
        value = farmasiIndikasi.value,
        onValueChange = {
            farmasiIndikasi.value = it; barang.value =
            barang.value.copy(farmasiIndikasi = it)
        },
        label = "Indikasi",
        modifier = Modifier.fillMaxWidth(),
        maxLines = 2
    )
    Spacer(Modifier.height(4.dp))
    CustomInput(
        value = farmasiKomposisi.value,
        onValueChange = {
            farmasiKomposisi.value = it; barang.value =
            barang.value.copy(farmasiKomposisi = it)
        },
        label = "Komposisi",
        modifier = Modifier.fillMaxWidth(),
        maxLines = 2
    )
    Spacer(Modifier.height(4.dp))
    CustomInput(
        value = farmasiDosis.value,
        onValueChange = {
            farmasiDosis.value = it; barang.value = barang.value.copy(
            farmasiDosis = it
        )
        },
        label = "Dosis",
        modifier = Modifier.fillMaxWidth(),
        maxLines = 2
    )
    Spacer(Modifier.height(4.dp))
    CustomInput(
        value = farmasiAturanPakai.value,
        onValueChange = {
            farmasiAturanPakai.value = it; barang.value =
            barang.value.copy(farmasiAturanPakai = it)
        },
        label = "Aturan Pakai",
        modifier = Modifier.fillMaxWidth(),
        maxLines = 2
    )
    Spacer(Modifier.height(4.dp))
    CustomInput(
        value = farmasiKemasan.value ?: "",
        onValueChange = {
            farmasiKemasan.value = it; barang.value =
            barang.value.copy(farmasiKemasan = it)
        },
        label = "Kemasan",
        modifier = Modifier.fillMaxWidth()
    )
    Spacer(Modifier.height(4.dp))
    CustomInput(
        value = farmasiNoRegBpom.value,
        onValueChange = {
            farmasiNoRegBpom.value = it; barang.value =
            barang.value.copy(farmasiNoRegBpom = it)
        },
        label = "No. Reg BPOM",
        modifier = Modifier.fillMaxWidth()
    )
    Spacer(Modifier.height(4.dp))
    CustomInput(
        value = farmasiHet.value,
        onValueChange = {
            farmasiHet.value = it; barang.value = barang.value.copy(farmasiHet = it)
        },
        label = "HET (Harga Eceran Tertinggi)",
        modifier = Modifier.fillMaxWidth()
    )
}
/**
 * PPN and racikan switches; null flags on barang show as off. Turning racikan on or off also
 * rewrites tipeProduk. For F&B finished goods it switches between RACIKAN_FNB and BARANG_JADI;
 * otherwise it switches between OBAT_RACIKAN and OBAT_JADI.
 */
@Composable
private fun barangFormSectionLambda230_23(
    isFnbBarangJadi: Boolean,
    barang: MutableState<BarangModel>,
    modifier: Modifier
) {
    Row(modifier = modifier) {
        CustomSwitch(
            checked = barang.value.isPpn ?: false,
            onCheckedChange = {
                barang.value = barang.value.copy(isPpn = it)
            },
            text = "PPN",
            modifier = Modifier
                .weight(1f)
                .tooltip("Barang ini dikenakan PPN (Pajak Pertambahan Nilai)")
        )
        CustomSwitch(
            checked = barang.value.perluRacikan ?: false,
            onCheckedChange = {
                val checked = it
                barang.value = barang.value.copy(
                    perluRacikan = checked,
                    tipeProduk = when {
                        // The order of the when cases matters: the F&B checks come first, so an
                        // F&B finished-goods item never receives the OBAT keys.
                        isFnbBarangJadi && checked -> TipeProdukKeys.RACIKAN_FNB
                        isFnbBarangJadi && !checked -> TipeProdukKeys.BARANG_JADI
                        checked -> TipeProdukKeys.OBAT_RACIKAN
                        else -> TipeProdukKeys.OBAT_JADI
                    }
                )
            },
            text = if (isFnbBarangJadi) "Racikan" else "Jenis Racikan",
            modifier = Modifier
                .weight(1f)
                .tooltip(
                    if (isFnbBarangJadi) "Produk ini memerlukan racikan/combo sebelum ditambahkan"
                    else "Obat ini perlu diracik sebelum diberikan ke pasien"
                )
        )
    }
}
/**
 * Wide-layout supplier typing. It keeps the text and stores the kode of the first supplier whose
 * name equals the text, ignoring case. Text that matches no supplier sets supplier to null.
 */
private fun barangFormSectionLambda230_24_1_0(
    supplierSearchValue: MutableState<TextFieldValue>,
    listSupplier: MutableState<List<SupplierModel>>,
    barang: MutableState<BarangModel>,
    value: TextFieldValue
) {
    supplierSearchValue.value = value; barang.value =
        barang.value.copy(supplier = listSupplier.value.find {
            it.nama?.equals(
                supplierSearchValue.value.text,
                ignoreCase = true
            ) == true
        }?.kode)
}
/**
 * Same as the wide-layout handler, used by the stacked layout's supplier field. A case-insensitive
 * match stores that supplier's kode, and no match clears it.
 */
private fun barangFormSectionLambda230_26_0(
    supplierSearchValue: MutableState<TextFieldValue>,
    listSupplier: MutableState<List<SupplierModel>>,
    barang: MutableState<BarangModel>,
    value: TextFieldValue
) {
    supplierSearchValue.value = value; barang.value =
        barang.value.copy(supplier = listSupplier.value.find {
            it.nama?.equals(
                supplierSearchValue.value.text,
                ignoreCase = true
            ) == true
        }?.kode)
}
/**
 * Extra item tools, drawn only in edit mode. The wide layout puts VARIAN (FASHION) and UNIT
 * (COMPUTER) before MULTI-HARGA and BARCODE. The narrow layout puts MULTI and BARCODE first. Each
 * button only raises a flag, and BarangScreen shows the matching sheet or dialog.
 */
@Composable
private fun barangFormSectionLambda230_31(
    currentTipeUsaha: String?,
    showVarian: MutableState<Boolean>,
    showUnit: MutableState<Boolean>,
    showMultiPrice: MutableState<Boolean>,
    showBarcodeDialog: MutableState<Boolean>
) {
    // Reads CommonUiDimens.isWideScreen directly, not the isWideScreen State that the rest of the
    // form uses.
    if (CommonUiDimens.isWideScreen) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                4.dp
            )
        ) {
            if (currentTipeUsaha == "FASHION") {
                CustomButton(
                    "VARIAN",
                    { showVarian.value = true },
                    Modifier.weight(1f),
                    Icons.Default.Layers,
                    containerColor = MaterialTheme.colorScheme.primary,
                    tooltip = "Buka pengaturan varian barang"
                )
            }
            if (currentTipeUsaha == "COMPUTER") {
                CustomButton(
                    "UNIT",
                    { showUnit.value = true },
                    Modifier.weight(1f),
                    Icons.Default.Devices,
                    containerColor = MaterialTheme.colorScheme.primary,
                    tooltip = "Buka pengaturan unit barang"
                )
            }
            CustomButton(
                "MULTI-HARGA",
                { showMultiPrice.value = true },
                Modifier.weight(1f),
                Icons.Default.PriceCheck,
                containerColor = MaterialTheme.colorScheme.primary,
                tooltip = "Atur harga per kuantitas (grosir)"
            )
            CustomButton(
                "BARCODE",
                { showBarcodeDialog.value = true },
                Modifier.weight(1f),
                Icons.Default.QrCode,
                containerColor = MaterialTheme.colorScheme.primary,
                tooltip = "Generate barcode untuk barang"
            )
        }
    } else {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                CommonUiDimens.spacingXXs
            )
        ) {
            CustomButton(
                "MULTI",
                { showMultiPrice.value = true },
                Modifier.weight(1f),
                Icons.Default.PriceCheck,
                containerColor = MaterialTheme.colorScheme.primary,
                tooltip = "Atur harga per kuantitas (grosir)"
            )
            CustomButton(
                "BARCODE",
                { showBarcodeDialog.value = true },
                Modifier.weight(1f),
                Icons.Default.QrCode,
                containerColor = MaterialTheme.colorScheme.primary,
                tooltip = "Generate barcode untuk barang"
            )
            if (currentTipeUsaha == "FASHION") {
                CustomButton(
                    "VARIAN",
                    { showVarian.value = true },
                    Modifier.weight(1f),
                    Icons.Default.Layers,
                    containerColor = MaterialTheme.colorScheme.primary,
                    tooltip = "Buka pengaturan varian barang"
                )
            }
            if (currentTipeUsaha == "COMPUTER") {
                CustomButton(
                    "UNIT",
                    { showUnit.value = true },
                    Modifier.weight(1f),
                    Icons.Default.Devices,
                    containerColor = MaterialTheme.colorScheme.primary,
                    tooltip = "Buka pengaturan unit barang"
                )
            }
        }
    }
}
/**
 * Lays out the whole item form as one vertically scrolling column. All state is passed in from
 * BarangScreen through barangScreenContent. Fields write into barang or into their own states, and
 * buttons either raise dialog flags or launch the suspend actions (getNum, saveBarang,
 * deleteBarang) on the given scope.
 */
@Composable
private fun BarangFormSection(
    sessionManager: SessionManager,
    focusNama: FocusRequester,
    barang: MutableState<BarangModel>,
    focusHPP: FocusRequester,
    focusHarga: FocusRequester,
    currentTipeUsaha: String?,
    scope: CoroutineScope,
    deleteBarang: suspend () -> Unit,
    focusJenis: FocusRequester,
    jenisSearchValue: MutableState<TextFieldValue>,
    listJenis: MutableState<List<JenisModel>>,
    showCariDialog: MutableState<Boolean>,
    focusKode: FocusRequester,
    showAddJenisModal: MutableState<Boolean>,
    getNum: suspend () -> Unit,
    checkBarang: suspend () -> Unit,
    isEdit: MutableState<Boolean>,
    isWideScreen: androidx.compose.runtime.State<Boolean>,
    showScanner: MutableState<Boolean>,
    isLoadingNum: MutableState<Boolean>,
    showCalcHarga: MutableState<Boolean>,
    showCalcPPN: MutableState<Boolean>,
    showAdditionalPrices: MutableState<Boolean>,
    showAddTypeDialog: MutableState<Boolean>,
    focusDisc: FocusRequester,
    focusSatuan: FocusRequester,
    focusStok: FocusRequester,
    customerTypes: MutableState<List<CustomerTypeEntity>>,
    focusHargaCustomerPertama: FocusRequester,
    additionalPrices: MutableState<Map<String, Double>>,
    lanjutDariHargaJual: () -> Unit,
    gayaDesktop: Boolean,
    saveBarang: suspend () -> Unit,
    listLokasi: MutableState<List<LokasiModel>>,
    lokasi: MutableState<String>,
    stokAwal: MutableDoubleState,
    stokAwalDiubah: MutableState<Boolean>,
    beratSatuanInput: MutableState<String>,
    ongkosAngkutInput: MutableState<String>,
    showBeratSatuanDialog: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
    batchNoBatch: MutableState<String>,
    batchTglExpired: MutableState<String>,
    batchStok: MutableDoubleState,
    editGambarBlob: MutableState<ByteArray?>,
    cropImagePath: MutableState<String?>,
    showCropDialog: MutableState<Boolean>,
    farmasiKategori: MutableState<String?>,
    farmasiBentuk: MutableState<String?>,
    farmasiIndikasi: MutableState<String>,
    farmasiKomposisi: MutableState<String>,
    farmasiDosis: MutableState<String>,
    farmasiAturanPakai: MutableState<String>,
    farmasiKemasan: MutableState<String?>,
    farmasiNoRegBpom: MutableState<String>,
    farmasiHet: MutableState<String>,
    supplierSearchValue: MutableState<TextFieldValue>,
    listSupplier: MutableState<List<SupplierModel>>,
    focusSimpan: FocusRequester,
    resetBarang: () -> Unit,
    showDeleteConfirm: MutableState<Boolean>,
    showVarian: MutableState<Boolean>,
    showUnit: MutableState<Boolean>,
    showMultiPrice: MutableState<Boolean>,
    showBarcodeDialog: MutableState<Boolean>,
    modifier: Modifier = Modifier
) {
    val scrollState = rememberScrollState()
    // When the session's stokAwalStatus does not allow changes, the opening-stock location and
    // quantity inputs are not drawn and the margin/discount field is disabled.
    val stokAwalTerkunci = !StokAwalStatus.bisaDiubah(sessionManager.stokAwalStatus)
    // verticalScroll is applied before imePadding, so the scrolling content gets the keyboard
    // inset and the last fields can scroll above the soft keyboard.
    Column(
        modifier = modifier
            .verticalScroll(scrollState)
            .imePadding()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // === SECTION 1: IDENTITAS BARANG ===
        // --- 1.1 JENIS (dropdown + tombol tambah) ---
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                CommonUiDimens.spacingXs
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The Jenis field suggests jenis names. A null name becomes "". With a hardware
            // keyboard, choosing a suggestion moves focus to the code field.
            CustomSuggestAppendDropdown(
                items = listJenis.value.map { it.nama ?: "" },
                modifier = Modifier
                    .weight(1f)
                    .onFocusChanged { barangFormSectionFocus(jenisSearchValue, it) }
                    .onPreviewKeyEvent {
                        // Returning true consumes F5 before the text field handles it, so the key
                        // opens the search sheet instead of reaching the input.
                        if (it.type == KeyEventType.KeyDown && it.key == Key.F5) {
                            showCariDialog.value = true
                            true
                        } else false
                    },
                label = "Jenis",
                focusRequester = focusJenis,
                value = jenisSearchValue.value,
                onValueChange = {
                    barangFormSectionLambda230_0_0_0(jenisSearchValue, listJenis, barang, it)
                },
                onSelect = {
                    if (AppViewportState.isHardwareKeyboardAvailable()) focusKode.requestFocus()
                }
            )
            // Opens the JenisScreen sheet. When that sheet closes, a LaunchedEffect in
            // BarangScreen fills the jenis and supplier texts again from barang.
            CustomIconButton(
                icon = Icons.Default.AddCircle,
                onClick = { showAddJenisModal.value = true },
                modifier = Modifier.padding(top = 2.dp),
                contentDescription = "Tambah Jenis",
                size = 40.dp,
                tooltip = "Tambah kategori/jenis barang"
            )
        }
        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // --- 1.2 KODE BARANG (input + cari dialog + scanner + refresh) ---
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                CommonUiDimens.spacingXs
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The code field is read-only and disabled in edit mode. In new-item mode the
            // keyboard's search action runs barangFormSectionKodeSearch.
            CustomInput(
                value = barang.value.kode,
                onValueChange = { barangFormSectionKode(isEdit, barang, it) },
                label = "Kode Barang",
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusKode)
                    .onPreviewKeyEvent {
                        if (it.type == KeyEventType.KeyDown && it.key == Key.F5) {
                            showCariDialog.value = true
                            true
                        } else false
                    },
                readOnly = isEdit.value,
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Search
                ),
                keyboardActions = KeyboardActions(
                    onSearch = { barangFormSectionKodeSearch(scope, isEdit, getNum, checkBarang, focusNama, barang, this) }
                ),
                enabled = !isEdit.value,
                trailingIcon = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                    // The trailing icons sit in a Row so that several buttons fit in the field's
                    // single trailing slot.
                    barangFormSectionLambda230_1_3(scope, getNum, isWideScreen, showScanner, showCariDialog, isLoadingNum, isEdit, focusNama)
                    }
                },
                supportingText = if (isEdit.value) "Kode barang permanen \u2014 tidak bisa diubah karena dipakai di transaksi, stok, unit, dan jurnal. Salah kode? Buat barang baru, pindahkan stoknya, lalu nonaktifkan barang ini." else "Kode unik barang (permanen setelah disimpan)"
            )
        }
        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // --- 1.3 NAMA BARANG ---
        CustomInput(
            value = barang.value.nama ?: "",
            onValueChange = { barangFormSectionNama(barang, it) },
            label = "Nama Barang",
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(focusNama),
            enabled = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { focusHPP.requestFocus() }),
            supportingText = "Nama barang yang ditampilkan di struk"
        )
        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // ============================================================
        // SECTION 2: HARGA & PROMO
        // ============================================================
        // --- Extracted shared components with tooltips ---
        val calcTrailingIcon: @Composable () -> Unit = {
            barangFormSectionLambda230_4(showCalcHarga, showCalcPPN)
        }
        // Wrapped in a Row so the two customer-price buttons sit side by side in the Harga Jual
        // field's trailing slot.
        val hargaTrailingIcon: @Composable () -> Unit = {
            Row(verticalAlignment = Alignment.CenterVertically) {
            barangFormSectionLambda230_5(showAdditionalPrices, showAddTypeDialog)
            }
        }
        // The same margin row is used after both the wide and the stacked price layouts, so lock
        // handling lives in one place.
        val marginDiscountRow: @Composable () -> Unit = {
            barangFormSectionLambda230_6(stokAwalTerkunci, focusDisc, barang, focusSatuan, focusStok)
        }
        // The Boolean is forwarded as the last argument of barangFormSectionLambda230_7. Wide
        // layouts pass true and stacked layouts pass false.
        val additionalPricesSection: @Composable (Boolean) -> Unit = { showLabel ->
            barangFormSectionLambda230_7(showAdditionalPrices, customerTypes, focusHargaCustomerPertama, additionalPrices, showLabel)
        }
        // --- Layout: side-by-side (desktop) vs stacked (mobile) ---
        if (isWideScreen.value) {
            // Wide layout: HPP and Harga Jual share one row with equal weights. The customer-price
            // section and the margin row come below it.
            Row(
                horizontalArrangement = Arrangement.spacedBy(
                    CommonUiDimens.spacingXs
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // HPP
                CustomInput(
                    value = barang.value.hpp?.let { it.toLong().toString() } ?: "",
                    onValueChange = {
                        barangFormSectionHpp(barang, it)
                    },
                    label = "HPP",
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(focusHPP),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Next
                    ),
                    keyboardActions = KeyboardActions(onNext = { focusHarga.requestFocus() }),
                    visualTransformation = ThousandSeparatorTransformation(),
                    trailingIcon = calcTrailingIcon,
                    textAlign = TextAlign.End,
                    enabled = true,
                    supportingText = "Harga Pokok Pembelian"
                )
                // Harga Jual (primary)
                CustomInput(
                    value = barang.value.harga?.let { it.toLong().toString() } ?: "",
                    onValueChange = {
                        barangFormSectionHarga(barang, it)
                    },
                    label = "Harga Jual",
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(focusHarga),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Next
                    ),
                    keyboardActions = KeyboardActions(onNext = { lanjutDariHargaJual() }),
                    visualTransformation = ThousandSeparatorTransformation(),
                    trailingIcon = hargaTrailingIcon,
                    textAlign = TextAlign.End,
                    enabled = true,
                    supportingText = "Harga jual dasar ke customer"
                )
            }
            // Drawn under the HPP/Harga row so that opening it pushes the margin field down.
            additionalPricesSection(true)
            Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
            marginDiscountRow()
        } else {
            // Mobile: stacked
            // HPP
            CustomInput(
                value = barang.value.hpp?.let { it.toLong().toString() } ?: "",
                onValueChange = {
                    barangFormSectionHpp(barang, it)
                },
                label = "HPP",
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusHPP),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Next
                ),
                keyboardActions = KeyboardActions(onNext = { focusHarga.requestFocus() }),
                visualTransformation = ThousandSeparatorTransformation(),
                trailingIcon = calcTrailingIcon,
                textAlign = TextAlign.End,
                enabled = true,
                supportingText = "Harga Pokok Pembelian"
            )
            Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
            // Harga Jual (primary)
            CustomInput(
                value = barang.value.harga?.let { it.toLong().toString() } ?: "",
                onValueChange = {
                    barangFormSectionHarga(barang, it)
                },
                label = "Harga Jual",
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusHarga),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Next
                ),
                keyboardActions = KeyboardActions(onNext = { lanjutDariHargaJual() }),
                visualTransformation = ThousandSeparatorTransformation(),
                trailingIcon = hargaTrailingIcon,
                textAlign = TextAlign.End,
                enabled = true,
                supportingText = "Harga jual dasar ke customer"
            )
            // Stacked layout: HPP, Harga Jual, customer prices and then the margin row, each
            // taking the full width.
            additionalPricesSection(false)
            Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
            marginDiscountRow()
        }
        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // ============================================================
        // SECTION 3: STOK
        // ============================================================
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                CommonUiDimens.spacingXs
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Location and opening-stock inputs exist only while stock is unlocked. The unit field
            // and the two icon buttons are always drawn.
            if (!stokAwalTerkunci) {
                // Lokasi stok awal
                val lokasiExpanded = remember { mutableStateOf(false) }
                // The location box gets weight 1.3 against 0.9 for the stock and unit inputs, so
                // the location name has room next to the numbers.
                ExposedDropdownMenuBox(
                    expanded = lokasiExpanded.value,
                    onExpandedChange = { lokasiExpanded.value = it },
                    modifier = Modifier.weight(1.3f)
                ) {
                    barangFormSectionLambda230_13_4(gayaDesktop, listLokasi, lokasi, lokasiExpanded)
                }
                // Stok Awal
                CustomInput(
                    value = stokAwal.value.let { it.toLong().toString() },
                    onValueChange = {
                        barangFormSectionStokAwal(stokAwal, stokAwalDiubah, it)
                    },
                    label = if (gayaDesktop) "" else "Stok Awal",
                    modifier = Modifier
                        .weight(0.9f)
                        .focusRequester(focusStok),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Next
                    ),
                    keyboardActions = KeyboardActions(onNext = { focusSatuan.requestFocus() }),
                    visualTransformation = ThousandSeparatorTransformation(),
                    textAlign = TextAlign.End,
                    enabled = true,
                    supportingText = if (gayaDesktop) "Jumlah stok awal barang di lokasi yang dipilih" else "Jumlah stok awal barang"
                )
            }
            // Done on the unit field launches saveBarang, making it the last stop of the keyboard
            // flow through the form.
            CustomInput(
                value = barang.value.satuan ?: "",
                onValueChange = { barangFormSectionSatuan(barang, it) },
                label = "Satuan",
                modifier = Modifier
                    .weight(0.9f)
                    .focusRequester(focusSatuan),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = {
                    scope.launch { saveBarang() }
                }),
                enabled = true,
                supportingText = "Satuan barang (pcs, kg, dll)"
            )
            // Berat per Satuan + Ongkos Angkut (klik untuk edit)
            CustomIconButton(
                icon = Icons.Default.Scale,
                onClick = { barangFormSectionBeratSatuan(barang, beratSatuanInput, ongkosAngkutInput, showBeratSatuanDialog) },
                contentDescription = "Berat per Satuan & Ongkos Angkut",
                tint = if ((barang.value.beratSatuan ?: 0.0) > 0.0 || (barang.value.ongkosAngkut ?: 0.0) > 0.0)
                    MaterialTheme.colorScheme.primary
                else
                    MaterialTheme.colorScheme.onSurfaceVariant,
                tooltip = tooltipBiayaPerSatuan(barang.value.beratSatuan, barang.value.ongkosAngkut)
            )
            // Sync: hitung ulang stok barang ini dari tabel sumber.
            CustomIconButton(
                icon = Icons.Default.Sync,
                onClick = {
                    scope.launch { barangFormSectionSync(snackbarHostState, barang) }
                },
                contentDescription = "Hitung ulang stok dari tabel sumber",
                tint = MaterialTheme.colorScheme.tertiary,
                tooltip = "Agregasi ulang tabel Stock barang ini dari tabel sumber (pembelian, penjualan, retur, opname, transfer, pecah); baris yang tidak cocok diupdate + versi naik supaya ikut sync"
            )
        }

        // APOTEK: Stok per Batch (expired)
        if (currentTipeUsaha == "APOTEK" && stokAwal.value > 0.0) {
            // The batch row appears only for APOTEK while the opening stock is above zero, so a
            // batch can be tied to that opening quantity.
            Spacer(Modifier.height(4.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    CommonUiDimens.spacingXs
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The batch number is stored as typed, with no trimming or uniqueness check here.
                CustomInput(
                    value = batchNoBatch.value,
                    onValueChange = { batchNoBatch.value = it },
                    label = "No. Batch",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    enabled = true,
                    supportingText = "Nomor batch produksi"
                )
                // The date is kept as free text. The label asks for dd/MM/yyyy, but nothing here
                // parses it.
                CustomInput(
                    value = batchTglExpired.value,
                    onValueChange = { batchTglExpired.value = it },
                    label = "Expired (dd/MM/yyyy)",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    enabled = true,
                    supportingText = "Tanggal kadaluarsa batch"
                )
                CustomInput(
                    value = batchStok.value.let { it.toLong().toString() },
                    onValueChange = { batchStok.value = it.toDoubleOrNull() ?: 0.0 },
                    label = "Stok Batch",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                    visualTransformation = ThousandSeparatorTransformation(),
                    textAlign = TextAlign.End,
                    enabled = true,
                    supportingText = "Jumlah stok per batch"
                )
            }
        }
        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // ============================================================
        // SECTION 5: TIPE PRODUK & FNB/APOTEK
        // ============================================================
        // Tipe Produk dropdown
        val tipeExpanded = remember { mutableStateOf(false) }
        // From here on currentTipeUsaha is read again from the session and shadows the parameter.
        // The product-type, image, pharmacy and switch sections therefore use the company's
        // tipeUsaha, which may be null.
        val currentPerusahaan = sessionManager.currentPerusahaan
        val currentTipeUsaha = currentPerusahaan?.tipeUsaha
        val prodLabels = ProductionLabels.get(currentTipeUsaha)
        // The options depend on the business type. The label for each option comes from
        // ProductionLabels first, with TipeProdukLabels.label as the fallback for keys it does not
        // map.
        val tipeOptions = TipeProdukKeys.optionsFor(currentTipeUsaha)
        val tipeLabels = tipeOptions.map { prodLabels.tipeProdukLabelMap[it] ?: TipeProdukLabels.label(it) }
        // True only for F&B when the stored product type is "BARANG_JADI" or its racikan form
        // RACIKAN_FNB. This flag controls the racikan labels and the types chosen in the switch row.
        val isFnbBarangJadi = currentTipeUsaha == "F&B" &&
            (barang.value.tipeProduk == "BARANG_JADI" || barang.value.tipeProduk == TipeProdukKeys.RACIKAN_FNB)
        // tipeExpanded is remembered locally, so the menu's open state lasts only while the form
        // stays composed.
        ExposedDropdownMenuBox(
            expanded = tipeExpanded.value,
            onExpandedChange = { tipeExpanded.value = it },
            modifier = Modifier.fillMaxWidth()
        ) {
            barangFormSectionLambda230_20(tipeOptions, tipeLabels, barang, tipeExpanded, currentTipeUsaha)
        }
        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
        // Gambar Produk - F&B (Image Upload + Crop)
        if (currentTipeUsaha == "F&B") {
            Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
            // && binds tighter than ||. An image counts as present when a non-blank gambarPath
            // points to an existing file, or when editGambarBlob holds bytes.
            val hasImage = !barang.value.gambarPath.isNullOrBlank() && File(barang.value.gambarPath ?: "").exists() || editGambarBlob.value != null
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    CommonUiDimens.spacingXs
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A picked image does not go into barang directly. Its path is handed to the crop
                // dialog, which opens next.
                val imagePicker = rememberImagePickerLauncher { path ->
                    cropImagePath.value = path
                    showCropDialog.value = true
                }
                CustomButton(
                    text = if (!hasImage) "Pilih Gambar" else "Ganti Gambar",
                    onClick = { imagePicker() },
                    modifier = Modifier.weight(1f)
                )
                if (hasImage) {
                    // Prefers the image file on disk. If there is none, the blob is written to a
                    // temporary .jpg so the crop dialog can receive a path. With neither, the
                    // dialog opens with the previous cropImagePath.
                    CustomOutlinedButton(
                        text = "Lihat",
                        onClick = {
                            val existingPath = barang.value.gambarPath
                            if (!existingPath.isNullOrBlank() && File(existingPath).exists()) {
                                cropImagePath.value = existingPath
                            } else if (editGambarBlob.value != null) {
                                // createTempFile puts the file in the JVM's default temporary
                                // directory with a generated name between the prefix and suffix.
                                val tmp = File.createTempFile("crop_", ".jpg")
                                tmp.writeBytes(editGambarBlob.value!!)
                                cropImagePath.value = tmp.absolutePath
                            }
                            showCropDialog.value = true
                        }
                    )
                }
            }
        }
        // Data Farmasi — hanya untuk tipe usaha APOTEK
        if (currentTipeUsaha == "APOTEK") {
            // The pharmacy card exists only for APOTEK. handleSelectBarang likewise loads pharmacy
            // data only for that type.
            CommonSurfaceCard(
                modifier = Modifier.fillMaxWidth(),
                content = {
                    barangFormSectionLambda230_22(
                        farmasiKategori,
                        farmasiBentuk,
                        farmasiIndikasi,
                        farmasiKomposisi,
                        farmasiDosis,
                        farmasiAturanPakai,
                        farmasiKemasan,
                        farmasiNoRegBpom,
                        farmasiHet,
                        barang
                    )
                }
            )
            Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
        }
        // ============================================================
        // SECTION 6: SUPPLIER & OPSI LANJUTAN
        // ============================================================
        // Row: Supplier + PPN + Racikan
        val supplierSwitches: @Composable (Modifier) -> Unit = { m ->
            barangFormSectionLambda230_23(isFnbBarangJadi, barang, m)
        }
        // On wide screens, picking a supplier moves focus to the save button. The stacked layout's
        // onSelect does nothing.
        if (isWideScreen.value) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    CommonUiDimens.spacingXs
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Supplier di kiri; PPN/Racikan di kanan
                CustomSuggestAppendDropdown(
                    items = listSupplier.value.map { it.nama ?: "" },
                    modifier = Modifier.weight(1f),
                    label = "Supplier",
                    value = supplierSearchValue.value,
                    onValueChange = {
                        barangFormSectionLambda230_24_1_0(supplierSearchValue, listSupplier, barang, it)
                    },
                    onSelect = {
                        focusSimpan.requestFocus()
                    },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done)
                )
                // supplierSwitches is shared by both layouts, so the PPN/racikan logic stays the
                // same whatever the width.
                supplierSwitches(
                    Modifier.weight(1f)
                )
            }
        } else {
            // Mobile: stacked
            CustomSuggestAppendDropdown(
                items = listSupplier.value.map { it.nama ?: "" },
                modifier = Modifier.fillMaxWidth(),
                label = "Supplier",
                value = supplierSearchValue.value,
                onValueChange = {
                    barangFormSectionLambda230_26_0(supplierSearchValue, listSupplier, barang, it)
                },
                onSelect = {},
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done)
            )
            Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
            supplierSwitches(
                Modifier.fillMaxWidth()
            )
        }
        Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))

        // ============================================================
        // SECTION 7: ACTION BUTTONS — BARU · SIMPAN · HAPUS + KONFIRMASI HAPUS
        // ============================================================
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                CommonUiDimens.spacingXs
            ),
            verticalAlignment = Alignment.Top
        ) {
            // ── BARU (reset form) ──
            CustomButton(
                text = "BARU" + if (CommonUiDimens.isWideScreen) " (ctrl+N)" else "",
                onClick = { resetBarang() },
                modifier = Modifier.weight(1.2f),
                icon = Icons.Default.AddCircle,
                containerColor = MaterialTheme.colorScheme.tertiary,
                tooltip = "Buat barang baru (Ctrl+N)"
            )
            // ── SIMPAN / UPDATE ──
            CustomButton(
                text = if (isEdit.value) "UPDATE" else "SIMPAN",
                onClick = { scope.launch { saveBarang() } },
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(focusSimpan)
                    .onEnterAksi { scope.launch { saveBarang() } },
                icon = Icons.Outlined.CheckCircle,
                tooltip = if (isEdit.value) "Simpan perubahan barang" else "Simpan barang baru"
            )
            // ── HAPUS ──
            CustomButton(
                text = "HAPUS",
                onClick = { showDeleteConfirm.value = true },
                modifier = Modifier.weight(1f),
                icon = Icons.Default.Delete,
                containerColor = MaterialTheme.colorScheme.error,
                tooltip = "Hapus barang dari database",
                variant = CustomButtonVariant.Danger
            )
        }

        // ── KONFIRMASI HAPUS ──
        if (showDeleteConfirm.value) {
            // Confirm launches deleteBarang and closes the dialog right away. Success or failure
            // is then reported by deleteBarang's own snackbar.
            CustomDialog(
                title = "Hapus Barang?",
                message = "Yakin ingin menghapus barang ini?",
                onConfirm = { scope.launch { deleteBarang() }; showDeleteConfirm.value = false },
                onDismiss = { showDeleteConfirm.value = false },
                confirmText = "HAPUS",
                dismissText = "BATAL",
                buttonCount = 2,
                type = DialogType.QUESTION
            )
        }

        // The extra tools appear only while an existing item is open, because they act on the
        // saved item.
        if (isEdit.value) {
            Spacer(Modifier.height(16.dp))
            BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                barangFormSectionLambda230_31(currentTipeUsaha, showVarian, showUnit, showMultiPrice, showBarcodeDialog)
            }
        }
    }
}

// This file holds part of the BarangScreen top-level functions: helpers that fill, reset and react to
// the barang form, its dialogs and its list.

private fun checkCustomerTypesAndFocus(
    focusDisc: FocusRequester,
    customerTypes: MutableState<List<CustomerTypeEntity>>,
    showAdditionalPrices: MutableState<Boolean>,
    mintaFokusHargaCustomer: MutableState<Boolean>
) {
    // Only types with isDefault == 0 count as extra. If there are any, the section is opened and
    // focus is requested through a flag, and the effect waits a frame before focusing. If there
    // are none, focus goes to the margin field.
    val hasAdditional = getCustomerTypes(customerTypes).any { it.isDefault == 0 }
    if (hasAdditional) {
        setShowAdditionalPrices(showAdditionalPrices, true)
        setMintaFokusHargaCustomer(mintaFokusHargaCustomer, true)
    } else {
        fokusAman(focusDisc)
    }
}

/**
 * Runs from invokeOnCompletion, so the flag is cleared whether the sheet's hide animation finished
 * or was cancelled. The throwable is not inspected.
 */
private fun hideCariDialog(showCariDialog: MutableState<Boolean>, it: Throwable?) {
    setShowCariDialog(showCariDialog, false)
}

/**
 * Opens a list item for editing. It copies the row into barang, records its code as kodeAwal and
 * sets edit mode. For APOTEK it then loads pharmacy data. It also loads opening stock for the
 * current lokasi and the first batch with stock. Finally it closes the search sheet, focuses the
 * name field, and shows the form sheet when formDiSheet is true.
 */
private fun handleSelectBarang(
    currentTipeUsaha: String,
    scope: CoroutineScope,
    formDiSheet: Boolean,
    barang: MutableState<BarangModel>,
    kodeAwal: MutableState<String>,
    isEdit: MutableState<Boolean>,
    barangRepo: BarangRepository,
    farmasiKategori: MutableState<String?>,
    farmasiBentuk: MutableState<String?>,
    farmasiIndikasi: MutableState<String>,
    farmasiKomposisi: MutableState<String>,
    farmasiDosis: MutableState<String>,
    farmasiAturanPakai: MutableState<String>,
    farmasiNoRegBpom: MutableState<String>,
    farmasiHet: MutableState<String>,
    farmasiKemasan: MutableState<String?>,
    sumberStok: SumberDataStok,
    lokasi: MutableState<String>,
    stokAwal: MutableDoubleState,
    stokAwalDiubah: MutableState<Boolean>,
    batchNoBatch: MutableState<String>,
    batchTglExpired: MutableState<String>,
    batchStok: MutableDoubleState,
    showCariDialog: MutableState<Boolean>,
    isWideScreen: State<Boolean>,
    sheetState: SheetState,
    focusNama: FocusRequester,
    showFormBarang: MutableState<Boolean>,
    item: v_BarangModel
) {
    // The model is set before isEdit, and before any of the stock and pharmacy loads, so later
    // steps and effects read the newly selected item.
    setBarang(barang, item.toModel())
    setKodeAwal(kodeAwal, item.kode)
    setIsEdit(isEdit, true)

    if (currentTipeUsaha == "APOTEK") {
        try {
            // runBlocking waits for the repository call before returning, so the pharmacy fields
            // are filled within this same click handler.
            val farmasi = runBlocking { barangRepo.getFarmasiByBarangId(item.id) }
            if (farmasi != null) {
                setFarmasiKategori(farmasiKategori, farmasi.kategoriObat)
                setFarmasiBentuk(farmasiBentuk, farmasi.bentukSediaan)
                setFarmasiIndikasi(farmasiIndikasi, farmasi.indikasi ?: "")
                setFarmasiKomposisi(farmasiKomposisi, farmasi.komposisi ?: "")
                setFarmasiDosis(farmasiDosis, farmasi.dosis ?: "")
                setFarmasiAturanPakai(farmasiAturanPakai, farmasi.aturanPakai ?: "")
                setFarmasiNoRegBpom(farmasiNoRegBpom, farmasi.noRegBpom ?: "")
                // HET is stored as a number and shown through formatNumber. A null HET becomes an
                // empty field.
                setFarmasiHet(farmasiHet, farmasi.het?.let { formatNumber(it) } ?: "")
                setFarmasiKemasan(farmasiKemasan, farmasi.kemasan)
            } else {
                // No pharmacy row means every pharmacy state is cleared. This stops values from
                // the previously opened item from showing through.
                setFarmasiKategori(farmasiKategori, null)
                setFarmasiBentuk(farmasiBentuk, null)
                setFarmasiIndikasi(farmasiIndikasi, "")
                setFarmasiKomposisi(farmasiKomposisi, "")
                setFarmasiDosis(farmasiDosis, "")
                setFarmasiAturanPakai(farmasiAturanPakai, "")
                setFarmasiNoRegBpom(farmasiNoRegBpom, "")
                setFarmasiHet(farmasiHet, "")
                setFarmasiKemasan(farmasiKemasan, null)
                setFarmasiKemasan(farmasiKemasan, null)
            }
        } catch (e: Exception) {
            // On failure the pharmacy states keep whatever they held before. The error is only
            // printed.
            println("Error loading farmasi: ${e.message}")
        }
    }

    try {
        // Only stock rows with isDeleted == 0 are considered. The opening stock shown is the awal
        // of the row whose lokasi equals the form's current lokasi, or 0.0 when there is no such
        // row.
        val stockList = runBlocking { sumberStok.getStocksForBarang(item.id) }
            .filter { it.isDeleted == 0 }
        val stockCurrent = stockList.find { it.lokasi == getLokasi(lokasi) }
        setStokAwal(stokAwal, stockCurrent?.awal ?: 0.0)
        // Cleared so that later location changes reload the stored value instead of keeping a
        // stale typed one.
        setStokAwalDiubah(stokAwalDiubah, false)

        // Batches are kept only if not deleted and holding stock above zero. The first one left,
        // in the order the source returns them, fills the batch fields.
        val allBatch = runBlocking { sumberStok.getAllBatchesForBarang(item.id) }
            .filter { it.isDeleted == 0 && it.stok > 0.0 }
        if (allBatch.isNotEmpty()) {
            val batch = allBatch.first()
            setBatchNoBatch(batchNoBatch, batch.noBatch)
            setBatchTglExpired(batchTglExpired, batch.tglExpired ?: "")
            setBatchStok(batchStok, batch.stok)
        } else {
            setBatchNoBatch(batchNoBatch, "")
            setBatchTglExpired(batchTglExpired, "")
            setBatchStok(batchStok, 0.0)
        }
    } catch (e: Exception) {
        // Any load error resets opening stock and batch fields to empty values, so the form does
        // not show numbers from another item.
        println("Error loading stok awal: ${e.message}")
        setStokAwal(stokAwal, 0.0)
        setStokAwalDiubah(stokAwalDiubah, false)
        setBatchNoBatch(batchNoBatch, "")
        setBatchTglExpired(batchTglExpired, "")
        setBatchStok(batchStok, 0.0)
    }

    // On narrow screens the sheet is animated closed first, and the flag is cleared when that
    // coroutine completes. On wide screens the flag is cleared directly.
    if (getShowCariDialog(showCariDialog)) {
        if (!getIsWideScreen(isWideScreen)) {
            scope.launch { hideSheet(sheetState) }
                .invokeOnCompletion { hideCariDialog(showCariDialog, it) }
        } else {
            setShowCariDialog(showCariDialog, false)
        }
    }

    // Focus is requested from a coroutine, after the changes above have been applied, through
    // requestNamaFocus.
    scope.launch { requestNamaFocus(focusNama) }

    // BarangScreen passes false here, so in this screen the selection never opens a separate form
    // sheet.
    if (formDiSheet) {
        setShowFormBarang(showFormBarang, true)
    }
}

/**
 * Prepares a blank new item. It leaves edit mode, installs a fresh BarangModel built from fixed
 * default arguments, picks the first known location, and clears pharmacy states and opening stock.
 * Batch fields, prices, image and kodeAwal are cleared by BarangScreen's resetBarang wrapper, not
 * here.
 */
private fun resetFormForNewBarang(
    focusJenis: FocusRequester,
    isEdit: MutableState<Boolean>,
    barang: MutableState<BarangModel>,
    listLokasi: MutableState<List<LokasiModel>>,
    lokasi: MutableState<String>,
    farmasiKategori: MutableState<String?>,
    farmasiBentuk: MutableState<String?>,
    farmasiIndikasi: MutableState<String>,
    farmasiKomposisi: MutableState<String>,
    farmasiDosis: MutableState<String>,
    farmasiAturanPakai: MutableState<String>,
    farmasiNoRegBpom: MutableState<String>,
    farmasiHet: MutableState<String>,
    farmasiKemasan: MutableState<String?>,
    stokAwal: MutableDoubleState,
    stokAwalDiubah: MutableState<Boolean>
) {
    setIsEdit(isEdit, false)
    setBarang(barang, BarangModel("", "", null, null, "PCS", null, null, 0.0, null, 1, 1, 1))
    // With no locations loaded, lokasi keeps its previous value instead of being cleared.
    if (getListLokasi(listLokasi).isNotEmpty()) {
        setLokasi(lokasi, getListLokasi(listLokasi).first().kode)
    }
    setFarmasiKategori(farmasiKategori, null)
    setFarmasiBentuk(farmasiBentuk, null)
    setFarmasiIndikasi(farmasiIndikasi, "")
    setFarmasiKomposisi(farmasiKomposisi, "")
    setFarmasiDosis(farmasiDosis, "")
    setFarmasiAturanPakai(farmasiAturanPakai, "")
    setFarmasiNoRegBpom(farmasiNoRegBpom, "")
    setFarmasiHet(farmasiHet, "")
    setFarmasiKemasan(farmasiKemasan, null)
    setFarmasiKemasan(farmasiKemasan, null)
    setStokAwal(stokAwal, 0.0)
    setStokAwalDiubah(stokAwalDiubah, false)

    // Focus moves to the Jenis field only when a hardware keyboard is available.
    if (AppViewportState.isHardwareKeyboardAvailable()) {
        fokusAman(focusJenis)
    }
}

/**
 * The whole add-and-close sequence runs in one coroutine through addJenisAndClose, which receives
 * the reload, the close callback and barang.
 */
private fun onJenisAdded(
    scope: CoroutineScope,
    loadMasters: suspend () -> Unit,
    closeAddJenis: () -> Unit,
    barang: MutableState<BarangModel>,
    newJenis: JenisModel
) {
    scope.launch { addJenisAndClose(loadMasters, newJenis, closeAddJenis, barang) }
}

/**
 * Receives the price calculator's result, which KalkulatorHargaDialog has already rounded to a
 * whole number.
 */
private fun onHargaCalculated(
    focusHarga: FocusRequester,
    barang: MutableState<BarangModel>,
    showCalcHarga: MutableState<Boolean>,
    result: Double,
    dummy: Double
) {
    // The price calculator writes its result into harga; the second value is not used.
    setBarang(barang, getBarang(barang).copy(harga = result))
    // The flag is cleared after harga is written, so when the dialog leaves composition the field
    // already shows the new price.
    setShowCalcHarga(showCalcHarga, false)
    if (AppViewportState.isHardwareKeyboardAvailable()) fokusAman(focusHarga)
}

/**
 * Receives the PPN calculator's result. The base price before tax goes into hpp, yet with a
 * hardware keyboard focus moves to the Harga Jual field, the next one to fill.
 */
private fun onPpnCalculated(
    focusHarga: FocusRequester,
    barang: MutableState<BarangModel>,
    showCalcPPN: MutableState<Boolean>,
    result: Double,
    dummy: Double
) {
    setBarang(barang, getBarang(barang).copy(hpp = result))
    setShowCalcPPN(showCalcPPN, false)
    if (AppViewportState.isHardwareKeyboardAvailable()) fokusAman(focusHarga)
}

/**
 * Closes the plan-limit dialog, then shows the follow-up snackbar from a coroutine, because
 * showing a snackbar suspends.
 */
private fun onUpgradeDismissed(scope: CoroutineScope, showUpgradeDialog: MutableState<Boolean>, snackbarHostState: SnackbarHostState) {
    setShowUpgradeDialog(showUpgradeDialog, false)
    scope.launch { showUpgradeSnackbar(snackbarHostState) }
}

/**
 * Handles confirmation of the code-conflict dialog. The state is cleared first so the dialog
 * closes. If the exception names no holding item, a warning is shown. Otherwise saveWithPemegang
 * runs with the holder's id, the form state and the list reload.
 */
private fun onKodeBentrokConfirmed(
    bentrok: KodeSudahDipakaiException,
    scope: CoroutineScope,
    kodeBentrok: MutableState<KodeSudahDipakaiException?>,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
    sessionManager: SessionManager,
    barangRepo: BarangRepository,
    formDiSheet: Boolean,
    loadBarangList: suspend () -> Unit,
    barang: MutableState<BarangModel>,
    isEdit: MutableState<Boolean>,
    showFormBarang: MutableState<Boolean>
) {
    setKodeBentrok(kodeBentrok, null)
    val idPemegang = bentrok.idPemegang
    if (idPemegang.isNullOrBlank()) {
        setToastLevel(toastLevel, ToastLevel.Warning)
        scope.launch { showPemegangWarning(snackbarHostState) }
    } else {
        scope.launch {
            saveWithPemegang(
                idPemegang, sessionManager, barangRepo, snackbarHostState, formDiSheet,
                loadBarangList, barang, isEdit, toastLevel, showFormBarang
            )
        }
    }
}

/**
 * The controller's barang is copied into the shared state before the flag is raised, so the
 * multi-price sheet and the form agree on the item.
 */
private fun onOpenMultiPrice(erpController: BarangController, barang: MutableState<BarangModel>, showMultiPrice: MutableState<Boolean>) {
    setBarang(barang, erpController.barang)
    setShowMultiPrice(showMultiPrice, true)
}

/**
 * Same order as onOpenMultiPrice: sync barang from the controller first, then open the variant
 * sheet.
 */
private fun onOpenVarian(erpController: BarangController, barang: MutableState<BarangModel>, showVarian: MutableState<Boolean>) {
    setBarang(barang, erpController.barang)
    setShowVarian(showVarian, true)
}

private fun selectBarangAndShowUnit(
    erpController: BarangController,
    barang: MutableState<BarangModel>,
    showUnit: MutableState<Boolean>
) {
    setBarang(barang, erpController.barang)
    setShowUnit(showUnit, true)
}

private fun selectBarangAndShowBarcode(
    erpController: BarangController,
    barang: MutableState<BarangModel>,
    showBarcodeDialog: MutableState<Boolean>
) {
    setBarang(barang, erpController.barang)
    setShowBarcodeDialog(showBarcodeDialog, true)
}

/**
 * Unpacks the context with with(ctx) and lays out the form, plus the list when showList is true on
 * a wide screen. A SnackbarHost sits at the bottom of the same Box, so toasts overlay both panes.
 */
@Composable
private fun barangScreenContent(ctx: BarangScreenContext) = with(ctx) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The form takes 55% of the width when the list is beside it, and all of it otherwise.
            // fillMaxHeight lets its own verticalScroll work inside the row.
            BarangFormSection(
                sessionManager = sessionManager,
                focusNama = focusNama,
                barang = barang,
                focusHPP = focusHPP,
                focusHarga = focusHarga,
                currentTipeUsaha = currentTipeUsaha,
                scope = scope,
                deleteBarang = deleteBarang,
                focusJenis = focusJenis,
                jenisSearchValue = jenisSearchValue,
                listJenis = listJenis,
                showCariDialog = showCariDialog,
                focusKode = focusKode,
                showAddJenisModal = showAddJenisModal,
                getNum = getNum,
                checkBarang = checkBarang,
                isEdit = isEdit,
                isWideScreen = isWideScreen,
                showScanner = showScanner,
                isLoadingNum = isLoadingNum,
                showCalcHarga = showCalcHarga,
                showCalcPPN = showCalcPPN,
                showAdditionalPrices = showAdditionalPrices,
                showAddTypeDialog = showAddTypeDialog,
                focusDisc = focusDisc,
                focusSatuan = focusSatuan,
                focusStok = focusStok,
                customerTypes = customerTypes,
                focusHargaCustomerPertama = focusHargaCustomerPertama,
                additionalPrices = additionalPrices,
                lanjutDariHargaJual = lanjutDariHargaJual,
                gayaDesktop = gayaDesktop,
                saveBarang = saveBarang,
                listLokasi = listLokasi,
                lokasi = lokasi,
                stokAwal = stokAwal,
                stokAwalDiubah = stokAwalDiubah,
                beratSatuanInput = beratSatuanInput,
                ongkosAngkutInput = ongkosAngkutInput,
                showBeratSatuanDialog = showBeratSatuanDialog,
                snackbarHostState = snackbarHostState,
                batchNoBatch = batchNoBatch,
                batchTglExpired = batchTglExpired,
                batchStok = batchStok,
                editGambarBlob = editGambarBlob,
                cropImagePath = cropImagePath,
                showCropDialog = showCropDialog,
                farmasiKategori = farmasiKategori,
                farmasiBentuk = farmasiBentuk,
                farmasiIndikasi = farmasiIndikasi,
                farmasiKomposisi = farmasiKomposisi,
                farmasiDosis = farmasiDosis,
                farmasiAturanPakai = farmasiAturanPakai,
                farmasiKemasan = farmasiKemasan,
                farmasiNoRegBpom = farmasiNoRegBpom,
                farmasiHet = farmasiHet,
                supplierSearchValue = supplierSearchValue,
                listSupplier = listSupplier,
                focusSimpan = focusSimpan,
                resetBarang = resetBarang,
                showDeleteConfirm = showDeleteConfirm,
                showVarian = showVarian,
                showUnit = showUnit,
                showMultiPrice = showMultiPrice,
                showBarcodeDialog = showBarcodeDialog,
                modifier = Modifier
                    .weight(if (isWideScreen.value && showList) 0.55f else 1.0f)
                    .fillMaxHeight()
            )

            // On wide screens the list is shown beside the form
            if (isWideScreen.value && showList) {
                // isianTegas is applied to the outline colour used for the divider between form
                // and list.
                VerticalDivider(thickness = 1.dp, color = MaterialTheme.colorScheme.outlineVariant.isianTegas())
                Column(
                    modifier = Modifier.weight(0.45f).fillMaxHeight().padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // This list copy is separate from the one in the search sheet, with its own
                    // page and page-size state.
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
                        farmasiMap = farmasiMap,
                    )
                }
            }
        }

        // Every snackbar is drawn by CustomToastSnackbar in the style of toastLevel. Callers set
        // toastLevel before calling showSnackbar; where they do not, the previous level carries
        // over.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
            snackbar = { data ->
                CustomToastSnackbar(data, toastLevel)
            }
        )
    }
}

// Draws the customer-type price fields of the barang form, in wide or narrow layout.
// Members declared elsewhere in the file and used here:
//   private fun readShowAdditionalPrices(showAdditionalPrices: MutableState<Boolean>): Boolean
//   fun readCustomerTypes(customerTypes: MutableState<List<CustomerTypeEntity>>): List<CustomerTypeEntity>
//   fun readAdditionalPrices(additionalPrices: MutableState<Map<String, Double>>): Map<String, Double>
//   private fun updateAdditionalPrice1(customerType: CustomerTypeEntity, additionalPrices: MutableState<Map<String, Double>>, harga: Double)
//   private fun updateAdditionalPrice2(customerType: CustomerTypeEntity, additionalPrices: MutableState<Map<String, Double>>, harga: Double)
@Composable
private fun BarangFormPriceFields(
    showAdditionalPrices: MutableState<Boolean>,
    customerTypes: MutableState<List<CustomerTypeEntity>>,
    focusHargaCustomerPertama: FocusRequester,
    additionalPrices: MutableState<Map<String, Double>>,
    wideMode: Boolean
) {
    // Draws price fields only for customer types with isDefault == 0, and only while the section
    // is open. Wide mode puts two per row: three types give rows [A, B] and [C, empty half].
    // Narrow mode gives each type a 120dp label and a field.
    if (readShowAdditionalPrices(showAdditionalPrices) && readCustomerTypes(customerTypes).isNotEmpty()) {
        Spacer(modifier = Modifier.height(CommonUiDimens.fieldVerticalSpacing))
        val customerTypesNonDefault = readCustomerTypes(customerTypes).filter { it.isDefault == 0 }
        if (wideMode) {
            customerTypesNonDefault.chunked(2).forEachIndexed { rowIdx, rowItems ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    rowItems.forEachIndexed { index, ct ->
                        val harga = readAdditionalPrices(additionalPrices)[ct.nama] ?: 0.0
                        // remember(ct) keeps the same callback object while the type stays the
                        // same, so ingatTeksAngka receives a stable onChange across
                        // recompositions.
                        val onHargaChange = remember(ct) {
                            { v: Double -> updateAdditionalPrice1(ct, additionalPrices, v) }
                        }
                        val (teksHarga, setTeksHarga) = ingatTeksAngka(harga, onHargaChange)
                        CustomInput(
                            value = teksHarga,
                            onValueChange = setTeksHarga,
                            label = ct.nama,
                            modifier = Modifier
                                .weight(1f)
                                .then(if (rowIdx == 0 && index == 0) Modifier.focusRequester(focusHargaCustomerPertama) else Modifier),
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                            visualTransformation = ThousandSeparatorTransformation(),
                            textAlign = TextAlign.End,
                            contentDescription = "Harga khusus untuk tipe ${ct.nama}"
                        )
                    }
                    // Keep a lone field at half width in the last row
                    if (rowItems.size == 1) {
                        // The spacer takes the second weight slot, so a lone field in the last row
                        // stays the same width as the paired fields above it.
                        Spacer(modifier = Modifier.weight(1f))
                    }
                }
                Spacer(modifier = Modifier.height(CommonUiDimens.fieldVerticalSpacing))
            }
        } else {
            // In narrow mode the first field overall receives focusHargaCustomerPertama. In wide
            // mode it goes to the first field of the first row.
            customerTypesNonDefault.forEachIndexed { index, ct ->
                val harga = readAdditionalPrices(additionalPrices)[ct.nama] ?: 0.0
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        ct.nama,
                        modifier = Modifier.width(120.dp),
                        style = MaterialTheme.typography.bodySmall
                    )
                    val onHargaChange = remember(ct) {
                        { v: Double -> updateAdditionalPrice2(ct, additionalPrices, v) }
                    }
                    val (teksHarga, setTeksHarga) = ingatTeksAngka(harga, onHargaChange)
                    CustomInput(
                        value = teksHarga,
                        onValueChange = setTeksHarga,
                        label = "Harga",
                        modifier = Modifier
                            .weight(1f)
                            .then(if (index == 0) Modifier.focusRequester(focusHargaCustomerPertama) else Modifier),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next),
                        visualTransformation = ThousandSeparatorTransformation(),
                        textAlign = TextAlign.End,
                        contentDescription = "Harga khusus untuk tipe customer ini"
                    )
                }
            }
        }
    }
}

private fun FocusRequester.moveToHargaFocus() {
    requestFocus()
}

private fun KeyboardActionScope.continueFromHargaJual(lanjutDariHargaJual: () -> Unit) {
    lanjutDariHargaJual()
}

/**
 * Flips the stored flag based on its current value, through isLokasiExpanded and
 * setLokasiExpanded.
 */
private fun MutableState<Boolean>.toggleLokasiExpanded() {
    setLokasiExpanded(this, !isLokasiExpanded(this))
}

private fun ignoreLokasiText(value: String) {
    // Dropdown hanya dari master lokasi; perubahan dilakukan lewat opsi yang dipilih.
}

@Composable
private fun MutableState<Boolean>.lokasiTrailingIcon() {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = isLokasiExpanded(this))
}

/**
 * Each menu item shows the location's name, or "" when it is null, but stores its kode in lokasi,
 * then closes the menu.
 */
@Composable
private fun ColumnScope.LokasiDropdownItems(
    listLokasiState: MutableState<List<LokasiModel>>,
    lokasiState: MutableState<String>,
    lokasiExpandedState: MutableState<Boolean>
) {
    listLokasi(listLokasiState).forEach { lokasi ->
        DropdownMenuItem(
            text = { Text(lokasi.nama.orEmpty()) },
            onClick = {
                setLokasi(lokasiState, lokasi.kode)
                setLokasiExpanded(lokasiExpandedState, false)
            }
        )
    }
}

/**
 * Parses both inputs with a comma accepted as the decimal mark: "2,5" becomes 2.5. Blank or
 * unparsable text becomes null. Both values are written into barang, even null ones, which clears
 * them. The dialog then closes and a confirmation is shown.
 */
private fun onSimpanBeratSatuan(
    scope: kotlinx.coroutines.CoroutineScope,
    barang: MutableState<BarangModel>,
    beratSatuanInput: MutableState<String>,
    ongkosAngkutInput: MutableState<String>,
    showBeratSatuanDialog: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState
) {
    // Menyimpan atribut gramasi & ongkos angkut ke model barang.
    val beratSatuan = beratSatuanInput.value
        .replace(',', '.')
        .trim()
        .takeIf { it.isNotEmpty() }
        ?.toDoubleOrNull()
    val ongkosAngkut = ongkosAngkutInput.value
        .replace(',', '.')
        .trim()
        .takeIf { it.isNotEmpty() }
        ?.toDoubleOrNull()
    // Only the in-memory model changes here. Nothing reaches the database until saveBarang runs.
    barang.value = barang.value.copy(
        beratSatuan = beratSatuan,
        ongkosAngkut = ongkosAngkut
    )
    showBeratSatuanDialog.value = false
    scope.launch {
        showBeratSatuanSaved(snackbarHostState)
    }
}

private fun onBeratSatuanChange(
    beratSatuanInput: MutableState<String>,
    newValue: String
) {
    beratSatuanInput.value = newValue
}

/**
 * The keyboard's Done action goes through the same function as the dialog's confirm button, so
 * both save paths behave the same.
 */
private fun onBeratSatuanDone(
    simpanBeratSatuan: () -> Unit,
    keyboardActionScope: KeyboardActionScope
) {
    simpanBeratSatuan()
}

private fun onOngkosAngkutChange(
    ongkosAngkutInput: MutableState<String>,
    newValue: String
) {
    ongkosAngkutInput.value = newValue
}

// Isi dialog tipe harga baru: keterangan singkat + input nama tipe
@Composable
private fun NewPriceTypeNameContent(newTypeName: MutableState<String>) {
    Column(
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "Nama tipe harga baru akan langsung muncul di daftar harga variasi.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        CustomInput(
            value = getNewTypeName(newTypeName),
            onValueChange = { onNewTypeNameChange(newTypeName, it) },
            label = "Nama Tipe Harga*",
            supportingText = "Nama tipe harga baru (misal: Grosir, Reseller)",
            modifier = Modifier.fillMaxWidth()
        )
    }
}

private fun onFilterSearchChange(searchBarangText: MutableState<String>, it: String) {
    setSearchBarangText(searchBarangText, it)
}

private fun onUrutKeyChange(urutKey: MutableState<String>, it: String) {
    setUrutKey(urutKey, it)
}

private fun onUrutNaikChange(urutNaik: MutableState<Boolean>, it: Boolean) {
    setUrutNaik(urutNaik, it)
}

private fun onSearchInputChange(searchBarangText: MutableState<String>, it: String) {
    setSearchBarangText(searchBarangText, it)
}

/**
 * Search field in a different style from the one inside BarangListSection. The APOTEK placeholder
 * mentions the extra pharmacy fields that can be searched.
 */
@Composable
private fun BarangSearchInput(
    currentTipeUsaha: String,
    searchBarangText: MutableState<String>,
    mod: Modifier
) {
    CustomInput(
        value = getSearchBarangText(searchBarangText),
        onValueChange = { onSearchInputChange(searchBarangText, it) },
        label = "Cari Daftar Barang",
        placeholder = if (currentTipeUsaha == "APOTEK") "Kode, nama, indikasi, BPOM..." else "Kode atau nama...",
        leadingIcon = {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.size(20.dp)
            )
        },
        supportingText = "Filter daftar barang dengan kode atau nama",
        modifier = mod
    )
}

/**
 * Looks up the jenis name by the item's jenis code. It returns null when the code is null or
 * missing from the loaded list.
 */
private fun jenisNamaOf(listJenis: MutableState<List<JenisModel>>, b: v_BarangModel): String? =
    getListJenis(listJenis).find { it.kode == b.jenis }?.nama

private fun supplierNamaOf(listSupplier: MutableState<List<SupplierModel>>, b: v_BarangModel): String? =
    getListSupplier(listSupplier).find { it.kode == b.supplier }?.nama

/**
 * Turns the item's stock rows into (lokasi, stok) pairs. An item code missing from the map gives
 * an empty list.
 */
private fun stokLokasiOf(
    stockMap: MutableState<Map<String, List<StockPerLokasi>>>,
    kode: String
) = (getStockMap(stockMap)[kode] ?: emptyList()).map { it.lokasi to it.stok }

/**
 * Counts the variant stock entries for an item code, with 0 for codes missing from the map.
 * batchCountOf below works the same way on batches.
 */
private fun varianCountOf(
    varianStockMap: MutableState<Map<String, List<Pair<String, Double>>>>,
    kode: String
): Int = (getVarianStockMap(varianStockMap)[kode] ?: emptyList()).size

private fun batchCountOf(
    batchStockMap: MutableState<Map<String, List<Triple<String, String, Double>>>>,
    kode: String
): Int = (getBatchStockMap(batchStockMap)[kode] ?: emptyList()).size

/**
 * Reads the first element of the unit pair stored for the code, with 0 when the code has no entry.
 */
private fun unitCountOf(
    unitStockMap: MutableState<Map<String, Pair<Int, Double>>>,
    kode: String
): Int = getUnitStockMap(unitStockMap)[kode]?.first ?: 0

private fun onHalamanChange(halaman: MutableIntState, it: Int) {
    setHalaman(halaman, it)
}

private fun onPerHalamanChange(perHalaman: MutableIntState, it: Int) {
    setPerHalaman(perHalaman, it)
}

/**
 * Map plus a pair returns a new map in which that key is replaced. Assigning the result changes
 * the state and triggers recomposition.
 */
private fun updateCustomerTypePrice(
    ct: CustomerTypeEntity,
    additionalPrices: MutableState<Map<String, Double>>,
    h: Double,
) {
    additionalPrices.value = additionalPrices.value + (ct.nama to h)
}

private fun updateCustomerTypePriceAlt(
    ct: CustomerTypeEntity,
    additionalPrices: MutableState<Map<String, Double>>,
    h: Double,
) {
    additionalPrices.value = additionalPrices.value + (ct.nama to h)
}

// This file shows part of the BarangScreenKt class: the lokasi dropdown and small
// form-field helpers of the barang form. Members it uses that other parts declare:
// private fun isLokasiExpanded(lokasiExpanded: MutableState<Boolean>): Boolean
// private fun setLokasiExpanded(lokasiExpanded: MutableState<Boolean>, value: Boolean)
// private fun isTipeExpanded(tipeExpanded: MutableState<Boolean>): Boolean
// private fun setTipeExpanded(tipeExpanded: MutableState<Boolean>, value: Boolean)
// private fun listLokasiOf(listLokasi: MutableState<List<LokasiModel>>): List<LokasiModel>
// fun barangOf(barang: MutableState<BarangModel>): BarangModel
// fun setBarang(barang: MutableState<BarangModel>, model: BarangModel)
// fun lokasiOf(lokasi: MutableState<String>): String
// private fun setStokAwal(stokAwal: MutableDoubleState, value: Double)
// private fun setStokAwalDiubah(stokAwalDiubah: MutableState<Boolean>, value: Boolean)
// private fun setBatchNoBatch(batchNoBatch: MutableState<String>, value: String)
// private fun setBatchTglExpired(batchTglExpired: MutableState<String>, value: String)
// private fun setBatchStok(batchStok: MutableDoubleState, value: Double)
// private fun setShowBeratSatuanDialog(showBeratSatuanDialog: MutableState<Boolean>, value: Boolean)
// private fun setBeratSatuanInput(beratSatuanInput: MutableState<String>, value: String)
// private fun setOngkosAngkutInput(ongkosAngkutInput: MutableState<String>, value: String)
// @Composable private fun lokasiTrailingIcon(lokasiExpanded: MutableState<Boolean>)
// @Composable private fun lokasiDropdownItems(listLokasi: MutableState<List<LokasiModel>>, lokasi: MutableState<String>, lokasiExpanded: MutableState<Boolean>, columnScope: ColumnScope)

// Read-only lokasi field with its dropdown menu; on desktop the field is labelled as Stock Awal.
@Composable
private fun ExposedDropdownMenuBoxScope.lokasiDropdown(
    gayaDesktop: Boolean,
    listLokasi: MutableState<List<LokasiModel>>,
    lokasi: MutableState<String>,
    lokasiExpanded: MutableState<Boolean>
) {
    // Shows the name of the location whose kode matches lokasi. An empty or unknown code shows
    // "Pilih Lokasi".
    val namaLokasi = listLokasiOf(listLokasi).firstOrNull { it.kode == lokasiOf(lokasi) }?.nama ?: "Pilih Lokasi"
    val label = if (gayaDesktop) "Stock Awal" else "Lokasi Stock"
    val hint = if (gayaDesktop)
        "Pilih lokasi penyimpanan stok \u2014 angka di sebelah kanan adalah Stock Awal LOKASI ini"
    else
        "Pilih lokasi penyimpanan stok"
    CustomInput(
        value = namaLokasi,
        onValueChange = remember { { _: String -> } },
        label = label,
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, true),
        readOnly = true,
        trailingIcon = { lokasiExpanded.lokasiTrailingIcon() },
        tooltip = hint
    )
    ExposedDropdownMenu(
        expanded = isLokasiExpanded(lokasiExpanded),
        onDismissRequest = remember { { setLokasiExpanded(lokasiExpanded, false) } }
    ) {
        LokasiDropdownItems(listLokasi, lokasi, lokasiExpanded)
    }
}

private fun KeyboardActionScope.focusToSatuan(focusSatuan: FocusRequester) {
    focusSatuan.requestFocus()
}

// Only digits are kept; anything unparsable becomes 0.
private fun onStokAwalChange(
    stokAwal: MutableDoubleState,
    stokAwalDiubah: MutableState<Boolean>,
    newValue: String
) {
    // Example: "1.5" keeps only its digits, "15", and stores 15.0. An empty result stores 0.0.
    // Either way the changed flag is set.
    setStokAwal(stokAwal, newValue.filter { it.isDigit() }.toDoubleOrNull() ?: 0.0)
    setStokAwalDiubah(stokAwalDiubah, true)
}

private fun KeyboardActionScope.saveOnDone(scope: CoroutineScope, saveBarang: suspend () -> Unit) {
    scope.launch {
        saveBarang()
    }
}

private fun onSatuanChange(barang: MutableState<BarangModel>, newValue: String) {
    // The unit text is passed through toProperCase before it is stored, so what the user typed may
    // be shown back with different casing.
    setBarang(barang, barangOf(barang).copy(satuan = newValue.toProperCase()))
}

// Fills the dialog inputs from the current barang, dropping a trailing ".0".
private fun openBeratSatuanDialog(
    barang: MutableState<BarangModel>,
    beratSatuanInput: MutableState<String>,
    ongkosAngkutInput: MutableState<String>,
    showBeratSatuanDialog: MutableState<Boolean>
) {
    // Worked example: a weight of 250.0 shows "250" and 2.5 shows "2.5". A null value shows an
    // empty field.
    setBeratSatuanInput(beratSatuanInput, barangOf(barang).beratSatuan?.toString()?.removeSuffix(".0") ?: "")
    setOngkosAngkutInput(ongkosAngkutInput, barangOf(barang).ongkosAngkut?.toString()?.removeSuffix(".0") ?: "")
    setShowBeratSatuanDialog(showBeratSatuanDialog, true)
}

private fun onBatchNoBatchChange(batchNoBatch: MutableState<String>, value: String) {
    setBatchNoBatch(batchNoBatch, value)
}

private fun onBatchTglExpiredChange(batchTglExpired: MutableState<String>, value: String) {
    setBatchTglExpired(batchTglExpired, value)
}

// Only digits are kept; anything unparsable becomes 0.
private fun onBatchStokChange(batchStok: MutableDoubleState, newValue: String) {
    // Example: "2,000" keeps only its digits, "2000", and stores 2000.0. Text with no digits
    // stores 0.0.
    setBatchStok(batchStok, newValue.filter { it.isDigit() }.toDoubleOrNull() ?: 0.0)
}

private fun toggleTipeExpanded(tipeExpanded: MutableState<Boolean>, expanded: Boolean) {
    // Flips the stored flag from its current value through isTipeExpanded and setTipeExpanded.
    setTipeExpanded(tipeExpanded, !isTipeExpanded(tipeExpanded))
}

private fun onTipeValueChange(value: String) {
}

@Composable
private fun tipeTrailingIcon(tipeExpanded: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = isTipeExpanded(tipeExpanded))
}

@Composable
private fun tipeLabel(label: String) {
    Text(label)
}

/**
 * Product-type field that shows the label paired with the stored key. When no option matches,
 * including a null key, it shows the "— Default" entry.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun ExposedDropdownMenuBoxScope.TipeProdukMenu(
    tipeOptions: List<String>,
    tipeLabels: List<String>,
    barang: MutableState<BarangModel>,
    tipeExpanded: MutableState<Boolean>,
    currentTipeUsaha: String?,
) {
    // Label of the currently selected product type, or the default entry when none matches
    val selectedLabel = tipeOptions.zip(tipeLabels)
        .firstOrNull { it.first == getBarang(barang).tipeProduk }
        ?.second ?: "\u2014 Default"
    CustomInput(
        value = selectedLabel,
        onValueChange = {},
        label = "Tipe Produk",
        modifier = Modifier.fillMaxWidth().menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, true),
        readOnly = true,
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = isTipeExpanded(tipeExpanded)) },
        supportingText = "Jenis kategori produk",
    )
    ExposedDropdownMenu(
        expanded = isTipeExpanded(tipeExpanded),
        onDismissRequest = { setTipeExpanded(tipeExpanded, false) },
    ) {
        TipeProdukMenuItems(barang, tipeOptions, tipeLabels, tipeExpanded, currentTipeUsaha)
    }
}

@Composable
private fun ColumnScope.TipeProdukMenuItems(
    barang: MutableState<BarangModel>,
    tipeOptions: List<String>,
    tipeLabels: List<String>,
    tipeExpanded: MutableState<Boolean>,
    currentTipeUsaha: String?,
) {
    // The Default entry stores null, which is what the field shows as "— Default".
    DropdownMenuItem(
        text = { Text("\u2014 Default") },
        onClick = {
            setBarang(barang, getBarang(barang).copy(tipeProduk = null))
            setTipeExpanded(tipeExpanded, false)
        },
    )
    // zip pairs keys with labels by position and stops at the shorter list.
    for (pair in tipeOptions.zip(tipeLabels)) {
        val value = pair.first
        val label = pair.second
        DropdownMenuItem(
            text = { Text(text = label) },
            onClick = {
                // Finished goods in F&B also reset pakaiResep to 0
                val isBarangJadiFnb = currentTipeUsaha == "F&B" && value == "BARANG_JADI"
                setBarang(
                    barang,
                    if (isBarangJadiFnb) {
                        getBarang(barang).copy(tipeProduk = value, pakaiResep = 0)
                    } else {
                        getBarang(barang).copy(tipeProduk = value)
                    },
                )
                setTipeExpanded(tipeExpanded, false)
            },
        )
    }
}

/**
 * A null path leaves both states unchanged. A real path is stored before the crop dialog flag is
 * raised.
 */
private fun cropImageSelected(
    cropImagePath: MutableState<String>,
    showCropDialog: MutableState<Boolean>,
    path: String?,
) {
    if (path != null) {
        setCropImagePath(cropImagePath, path)
        setShowCropDialog(showCropDialog, true)
    }
}

private fun toggleKategoriExpanded(kategoriExpanded: MutableState<Boolean>, it: Boolean) {
    setKategoriExpanded(kategoriExpanded, !isKategoriExpanded(kategoriExpanded))
}

private fun kategoriChanged(it: String) {
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun kategoriTrailingIcon(kategoriExpanded: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = isKategoriExpanded(kategoriExpanded))
}

/**
 * The first entry stores null for "Produk Umum". The others store their option key and show the
 * label at the same position.
 */
@Composable
private fun ColumnScope.KategoriMenuItems(
    kategoriOptions: List<String>,
    kategoriLabels: List<String>,
    farmasiKategori: MutableState<String?>,
    kategoriExpanded: MutableState<Boolean>,
) {
    DropdownMenuItem(
        text = { Text("Produk Umum") },
        onClick = {
            setFarmasiKategori(farmasiKategori, null)
            setKategoriExpanded(kategoriExpanded, false)
        },
    )
    for (pair in kategoriOptions.zip(kategoriLabels)) {
        val value = pair.first
        val label = pair.second
        DropdownMenuItem(
            text = { Text(text = label) },
            onClick = {
                setFarmasiKategori(farmasiKategori, value)
                setKategoriExpanded(kategoriExpanded, false)
            },
        )
    }
}

@Composable
private fun BarangFormSwitches(
    isFnbBarangJadi: Boolean,
    barang: MutableState<BarangModel>,
    switchModifier: Modifier
) {
    // Stocked / BKP / Aktif / Point pakai [CommonCompactSwitch], disusun mendatar dengan Row+SpaceBetween.
    Row(
        modifier = switchModifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // For F&B finished goods the Stocked switch always shows off, and its handler skips the
        // update, so stocked cannot be changed there.
        val stockedChecked = if (isFnbBarangJadi) false else barangOf(barang).stocked == 1
        // isFnbBarangJadi is one of the remember keys, so the callback is rebuilt when the product
        // type moves in or out of F&B finished goods.
        val onStockedChanged = remember(isFnbBarangJadi, barang) {
            { checked: Boolean ->
                if (!isFnbBarangJadi) {
                    updateBarang(barang, barangOf(barang).copy(stocked = if (checked) 1 else 0))
                }
            }
        }
        CommonCompactSwitch(
            checked = stockedChecked,
            onCheckedChange = onStockedChanged,
            label = "Stocked",
            tooltip = if (isFnbBarangJadi)
                "Produk Jadi F&B otomatis tidak mengurangi stok"
            else
                "Stok barang dikurangi otomatis saat penjualan"
        )

        // Integer flags map to switch state: 1 shows on, and any other value shows off. Toggling
        // writes 1 or 0.
        val bkpChecked = barangOf(barang).bkp == 1
        val onBkpChanged = remember(barang) {
            { checked: Boolean ->
                updateBarang(barang, barangOf(barang).copy(bkp = if (checked) 1 else 0))
            }
        }
        CommonCompactSwitch(
            checked = bkpChecked,
            onCheckedChange = onBkpChanged,
            label = "BKP",
            tooltip = "Barang Kena Pajak — dikenakan PPN saat penjualan"
        )

        // status == 1 means active. Switching it off writes 0, the way to retire an item that
        // cannot be deleted.
        val aktifChecked = barangOf(barang).status == 1
        val onAktifChanged = remember(barang) {
            { checked: Boolean ->
                updateBarang(barang, barangOf(barang).copy(status = if (checked) 1 else 0))
            }
        }
        CommonCompactSwitch(
            checked = aktifChecked,
            onCheckedChange = onAktifChanged,
            label = "Aktif",
            tooltip = "Barang aktif dan tampil di daftar transaksi"
        )

        val pointChecked = barangOf(barang).pointEnabled == 1
        val onPointChanged = remember(barang) {
            { checked: Boolean ->
                updateBarang(barang, barangOf(barang).copy(pointEnabled = if (checked) 1 else 0))
            }
        }
        CommonCompactSwitch(
            checked = pointChecked,
            onCheckedChange = onPointChanged,
            label = "Point",
            tooltip = "Barang ini memberi point pelanggan saat dibeli (sama seperti Point Enabled di Salesoft)"
        )
    }
}

// Simpan teks pencarian; jika ada supplier dengan nama yang sama persis, kodenya disimpan ke barang.
private fun onSupplierSearchValueChanged(
    supplierSearchValue: MutableState<TextFieldValue>,
    listSupplier: MutableState<List<SupplierModel>>,
    barang: MutableState<BarangModel>,
    newValue: TextFieldValue
) {
    updateSupplierSearchValue(supplierSearchValue, newValue)
    // Unlike barangFormSectionLambda230_24_1_0, this match is case-sensitive. Text that matches no
    // supplier keeps the supplier code already stored instead of clearing it.
    supplierListOf(listSupplier).firstOrNull { it.nama == newValue.text }?.let {
        updateBarang(barang, barangOf(barang).copy(supplier = it.kode))
    }
}

// Sama seperti [onSupplierSearchValueChanged], dipakai saat nama supplier dipilih.
private fun onSupplierNameSelected(
    supplierSearchValue: MutableState<TextFieldValue>,
    listSupplier: MutableState<List<SupplierModel>>,
    barang: MutableState<BarangModel>,
    newValue: TextFieldValue
) {
    updateSupplierSearchValue(supplierSearchValue, newValue)
    supplierListOf(listSupplier).firstOrNull { it.nama == newValue.text }?.let {
        updateBarang(barang, barangOf(barang).copy(supplier = it.kode))
    }
}

/**
 * Lebar yang mengikuti panjang teks, minimal 120.dp.
 */
private fun textFieldWidth(query: String): Dp {
    // Example: a 10-character query gives 10 × 7.5 + 56 = 131dp. A 5-character query gives 93.5dp,
    // which is below the minimum, so 120dp is returned.
    val minExpandedWidth = 120.dp
    val textBasedWidth = query.length * 7.5f + (28f * 2)
    return maxOf(minExpandedWidth, textBasedWidth.dp)
}


/**
 * Master barang: form barang (jenis, kode, nama, harga, harga per tipe customer, stok awal per
 * lokasi, tipe produk, data farmasi, supplier) dan daftar barang di sampingnya (layar lebar) atau di
 * lembar cari F5. Barang yang sudah disimpan membuka VARIAN / UNIT / MULTI-HARGA.
 */
@Composable
fun BarangScreen(onBack: () -> Any?) {
    // Scope for button clicks and dialogs. Its coroutines are cancelled when BarangScreen leaves
    // composition.
    val scope = rememberCoroutineScope()
    val sessionManager = LocalSessionManager.current
    val switcher = LocalRepositorySwitcher.current
    // Keyed on the repository switcher, so a new switcher builds a new controller. barang,
    // listJenis, listLokasi and listSupplier all come from that controller.
    val erpController = remember(switcher) { BarangController(switcher) }
    val barangRepo = erpController.barangRepo
    val sumberStok = remember(switcher) { SumberDataStok() }
    val isWideScreen = AppViewportState.isWideScreenState()
    // The same rule BarangListSection applies: desktop layout active, and not Android.
    val gayaDesktop = CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid()
    // With no current company the business type is "", so none of the APOTEK, F&B, FASHION or
    // COMPUTER branches apply.
    val currentTipeUsaha = sessionManager.currentPerusahaan?.tipeUsaha ?: ""
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    // skipPartiallyExpanded makes the search sheet open fully instead of stopping halfway.
    // hideSheet animates this same state when a row is picked.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Form
    val barang = erpController.barangState
    val isEdit = remember { mutableStateOf(false) }
    val kodeAwal = remember { mutableStateOf("") }
    val jenisSearchValue = remember { mutableStateOf(TextFieldValue("")) }
    val supplierSearchValue = remember { mutableStateOf(TextFieldValue("")) }
    val lokasi = remember { mutableStateOf("") }
    val stokAwal = remember { mutableDoubleStateOf(0.0) }
    val stokAwalDiubah = remember { mutableStateOf(false) }
    val batchNoBatch = remember { mutableStateOf("") }
    val batchTglExpired = remember { mutableStateOf("") }
    val batchStok = remember { mutableDoubleStateOf(0.0) }
    val beratSatuanInput = remember { mutableStateOf("") }
    val ongkosAngkutInput = remember { mutableStateOf("") }
    val editGambarBlob = remember { mutableStateOf<ByteArray?>(null) }
    val cropImagePath = remember { mutableStateOf<String?>(null) }
    val customerTypes = remember { mutableStateOf<List<CustomerTypeEntity>>(emptyList()) }
    val additionalPrices = remember { mutableStateOf<Map<String, Double>>(emptyMap()) }
    // A one-shot request: lanjutDariHargaJual sets it, and the LaunchedEffect below focuses the
    // first customer-price field and sets it back to false.
    val mintaFokusHargaCustomer = remember { mutableStateOf(false) }
    val newTypeName = remember { mutableStateOf("") }
    val upgradeMessage = remember { mutableStateOf("") }
    val kodeBentrok = remember { mutableStateOf<KodeSudahDipakaiException?>(null) }
    val farmasiKategori = remember { mutableStateOf<String?>(null) }
    val farmasiBentuk = remember { mutableStateOf<String?>(null) }
    val farmasiIndikasi = remember { mutableStateOf("") }
    val farmasiKomposisi = remember { mutableStateOf("") }
    val farmasiDosis = remember { mutableStateOf("") }
    val farmasiAturanPakai = remember { mutableStateOf("") }
    val farmasiKemasan = remember { mutableStateOf<String?>(null) }
    val farmasiNoRegBpom = remember { mutableStateOf("") }
    val farmasiHet = remember { mutableStateOf("") }

    // Daftar
    val listJenis = erpController.listJenis
    val listLokasi = erpController.listLokasi
    val listSupplier = erpController.listSupplier
    // listBarang holds what was loaded. filteredBarang is derived from it by the filter effect and
    // is the list actually shown.
    val listBarang = remember { mutableStateOf<List<v_BarangModel>>(emptyList()) }
    val filteredBarang = remember { mutableStateOf<List<v_BarangModel>>(emptyList()) }
    val searchBarangText = remember { mutableStateOf("") }
    val tampilTerhapus = remember { mutableStateOf(false) }
    // The list starts sorted by name, ascending.
    val urutKey = remember { mutableStateOf("nama") }
    val urutNaik = remember { mutableStateOf(true) }
    // These maps are keyed by item code and filled by loadBarangListData. The list rows read them
    // to show stock, variant, batch, unit, customer-price, multi-price and pharmacy details.
    val stockMap = remember { mutableStateOf<Map<String, List<StockPerLokasi>>>(emptyMap()) }
    val varianStockMap = remember { mutableStateOf<Map<String, List<Pair<String, Double>>>>(emptyMap()) }
    val batchStockMap = remember { mutableStateOf<Map<String, List<Triple<String, String, Double>>>>(emptyMap()) }
    val unitStockMap = remember { mutableStateOf<Map<String, Pair<Int, Double>>>(emptyMap()) }
    val hargaCustomerMap = remember { mutableStateOf<Map<String, List<Pair<String, Double>>>>(emptyMap()) }
    val multiPriceMap = remember { mutableStateOf<Map<String, List<BarangMultiPriceModel>>>(emptyMap()) }
    val farmasiMap = remember { mutableStateOf<Map<String, BarangFarmasiEntity>>(emptyMap()) }

    // Dialog
    val showCariDialog = remember { mutableStateOf(false) }
    val showAddJenisModal = remember { mutableStateOf(false) }
    val showScanner = remember { mutableStateOf(false) }
    val isLoadingNum = remember { mutableStateOf(false) }
    val showCalcHarga = remember { mutableStateOf(false) }
    val showCalcPPN = remember { mutableStateOf(false) }
    val showAdditionalPrices = remember { mutableStateOf(false) }
    val showAddTypeDialog = remember { mutableStateOf(false) }
    val showBeratSatuanDialog = remember { mutableStateOf(false) }
    val showCropDialog = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    val showVarian = remember { mutableStateOf(false) }
    val showUnit = remember { mutableStateOf(false) }
    val showMultiPrice = remember { mutableStateOf(false) }
    val showBarcodeDialog = remember { mutableStateOf(false) }
    val showUpgradeDialog = remember { mutableStateOf(false) }
    val showFormBarang = remember { mutableStateOf(false) }

    // Fokus
    val focusNama = remember { FocusRequester() }
    val focusHPP = remember { FocusRequester() }
    val focusHarga = remember { FocusRequester() }
    val focusJenis = remember { FocusRequester() }
    val focusKode = remember { FocusRequester() }
    val focusDisc = remember { FocusRequester() }
    val focusSatuan = remember { FocusRequester() }
    val focusStok = remember { FocusRequester() }
    val focusHargaCustomerPertama = remember { FocusRequester() }
    val focusSimpan = remember { FocusRequester() }

    // Fills listBarang and every detail map first. When deleted items are being shown, it then
    // calls the three-argument loadBarangList function, a separate function, because the lambda
    // being defined cannot refer to itself here.
    val loadBarangList: suspend () -> Unit = {
        loadBarangListData(
            barangRepo, sumberStok, currentTipeUsaha, listBarang, stockMap, varianStockMap, batchStockMap,
            unitStockMap, hargaCustomerMap, multiPriceMap, farmasiMap,
        )
        if (tampilTerhapus.value) loadBarangList(true, barangRepo, listBarang)
    }
    // Loads the master lists (jenis, lokasi, supplier) through the controller. The form's
    // dropdowns read those lists.
    val loadMasters: suspend () -> Unit = { erpController.muatMaster() }

    // Teks isian jenis/supplier mengikuti kode jenis/supplier barang di form.
    val isiTeksJenisSupplier: () -> Unit = {
        val b = barang.value
        val namaJenis = listJenis.value.firstOrNull { it.kode == b.jenis }?.nama ?: ""
        val namaSupplier = listSupplier.value.firstOrNull { it.kode == b.supplier }?.nama ?: ""
        jenisSearchValue.value = TextFieldValue(namaJenis, TextRange(namaJenis.length))
        supplierSearchValue.value = TextFieldValue(namaSupplier, TextRange(namaSupplier.length))
    }

    // Wraps resetFormForNewBarang and also clears what it leaves alone: kodeAwal, customer prices,
    // batch fields and the image blob. It then syncs the jenis and supplier texts with the reset
    // model.
    val resetBarang: () -> Unit = {
        resetFormForNewBarang(
            focusJenis, isEdit, barang, listLokasi, lokasi, farmasiKategori, farmasiBentuk, farmasiIndikasi,
            farmasiKomposisi, farmasiDosis, farmasiAturanPakai, farmasiNoRegBpom, farmasiHet, farmasiKemasan,
            stokAwal, stokAwalDiubah,
        )
        kodeAwal.value = ""
        additionalPrices.value = emptyMap()
        batchNoBatch.value = ""; batchTglExpired.value = ""; batchStok.doubleValue = 0.0
        editGambarBlob.value = null
        isiTeksJenisSupplier()
    }

    // formDiSheet is false, so selecting never opens a separate form sheet. The jenis and supplier
    // texts are synced after the model has been replaced.
    val onSelectBarang: (v_BarangModel) -> Unit = { item ->
        handleSelectBarang(
            currentTipeUsaha, scope, false, barang, kodeAwal, isEdit, barangRepo, farmasiKategori, farmasiBentuk,
            farmasiIndikasi, farmasiKomposisi, farmasiDosis, farmasiAturanPakai, farmasiNoRegBpom, farmasiHet,
            farmasiKemasan, sumberStok, lokasi, stokAwal, stokAwalDiubah, batchNoBatch, batchTglExpired, batchStok,
            showCariDialog, isWideScreen, sheetState, focusNama, showFormBarang, item,
        )
        isiTeksJenisSupplier()
    }

    // Kode baru hanya untuk barang yang belum disimpan; kode barang tersimpan permanen.
    val getNum: suspend () -> Unit = getNum@{
        // A saved item's code is permanent, so the call does nothing in edit mode, whichever
        // button triggered it.
        if (isEdit.value) return@getNum
        isLoadingNum.value = true
        try {
            // A failure shows a Danger snackbar and leaves the old code. finally clears the
            // loading flag on both paths, re-enabling the button.
            barang.value = barang.value.copy(kode = erpController.kodeBaru())
        } catch (e: Exception) {
            toastLevel.value = ToastLevel.Danger
            snackbarHostState.showSnackbar("Gagal membuat kode: ${e.message}")
        } finally {
            isLoadingNum.value = false
        }
    }

    // Kode yang diketik: barang aktif dengan kode itu dibuka untuk diedit; bila tidak ada, form tetap
    // barang baru dengan kode tersebut.
    val checkBarang: suspend () -> Unit = {
        val ada = erpController.cariKode(barang.value.kode)
        if (ada != null) onSelectBarang(ada)
    }

    // Builds a SaveBarangAction from the form state and invokes it straight away. The lambda near
    // the end records the saved item's kode as kodeAwal and clears stokAwalDiubah. kodeBentrok
    // lets the action raise the code-conflict dialog.
    val saveBarang: suspend () -> Unit = {
        SaveBarangAction(
            sessionManager, snackbarHostState, barangRepo, currentTipeUsaha, scope, false, toastLevel, isEdit,
            upgradeMessage, showUpgradeDialog, barang, kodeAwal, additionalPrices, stokAwalDiubah, lokasi, stokAwal,
            batchNoBatch, batchStok, batchTglExpired, farmasiKategori, farmasiBentuk, farmasiIndikasi, farmasiKomposisi,
            farmasiDosis, farmasiAturanPakai, farmasiNoRegBpom, farmasiHet, farmasiKemasan, farmasiMap, showFormBarang,
            loadBarangList, { kodeAwal.value = it.kode; stokAwalDiubah.value = false }, kodeBentrok,
        )()
    }

    // Refuses when no saved item is open. On success it deletes through the controller, starts a
    // master sync, reloads the list and resets the form, in that order. Any exception shows a
    // Danger snackbar and leaves the form as it was.
    val deleteBarang: suspend () -> Unit = {
        if (!isEdit.value) {
            toastLevel.value = ToastLevel.Warning
            snackbarHostState.showSnackbar("Pilih barang dulu sebelum menghapus")
        } else {
            try {
                erpController.hapus()
                toastLevel.value = ToastLevel.Success
                // showSnackbar suspends until the snackbar is dismissed, so it is launched
                // separately to let sync, reload and reset run straight away.
                scope.launch { snackbarHostState.showSnackbar("Data berhasil dihapus") }
                BackgroundSyncManager.triggerMasterSync()
                loadBarangList()
                resetBarang()
            } catch (e: Exception) {
                toastLevel.value = ToastLevel.Danger
                snackbarHostState.showSnackbar("Error Delete: ${e.message}")
            }
        }
    }

    // Runs on Next from Harga Jual. It opens the customer-price section when extra types exist,
    // and otherwise moves focus to the margin field.
    val lanjutDariHargaJual: () -> Unit = {
        checkCustomerTypesAndFocus(focusDisc, customerTypes, showAdditionalPrices, mintaFokusHargaCustomer)
    }

    // Masters are loaded before the list, so jenis and supplier names are available when the list
    // and form render. A blank new form is started only if no item is open and no code has been
    // typed.
    LaunchedEffectIsyarat {
        loadMasters()
        loadBarangList()
        if (!isEdit.value && barang.value.kode.isBlank()) resetBarang()
    }
    // Any change to the loaded list, the search text, the pharmacy map or the sort settings
    // rebuilds filteredBarang.
    LaunchedEffect(listBarang.value, searchBarangText.value, farmasiMap.value, urutKey.value, urutNaik.value) {
        filterBarang(listBarang, searchBarangText, farmasiMap, urutKey, urutNaik, filteredBarang)
    }
    // Tipe customer dan harga khususnya dimuat ulang setiap barang lain dibuka (atau form dikosongkan).
    LaunchedEffect(barang.value.id, isEdit.value) {
        // Keyed on the item id and edit mode, so opening another item or resetting the form
        // reloads customer types, the item's customer prices and the image blob.
        loadCustomerPrices(barangRepo, currentTipeUsaha, customerTypes, isEdit, barang, editGambarBlob, additionalPrices)
    }
    // Stok awal yang tampil adalah milik lokasi yang dipilih.
    LaunchedEffect(lokasi.value, barang.value.id) {
        // Only an opened item whose opening stock has not been typed is refreshed. For a new item,
        // or after typing, the value on screen is kept. Unlike handleSelectBarang, this read does
        // not filter deleted rows.
        if (isEdit.value && !stokAwalDiubah.value) {
            val baris = sumberStok.getStocksForBarang(barang.value.id).firstOrNull { it.lokasi == lokasi.value }
            stokAwal.doubleValue = baris?.awal ?: 0.0
        }
    }
    LaunchedEffect(mintaFokusHargaCustomer.value) {
        if (mintaFokusHargaCustomer.value) {
            // Waits one frame so that the customer-price fields, just made visible, are composed
            // and their FocusRequester is attached before focus is requested.
            withFrameNanos { }
            fokusAman(focusHargaCustomerPertama)
            // Reset after use so the next lanjutDariHargaJual can set it to true again and re-run
            // this effect.
            mintaFokusHargaCustomer.value = false
        }
    }
    // Runs at first composition and again each time the add-jenis sheet closes, so a newly added
    // or renamed jenis shows in the field text.
    LaunchedEffect(showAddJenisModal.value) { if (!showAddJenisModal.value) isiTeksJenisSupplier() }

    // isWideScreen.value is passed as the showList argument, so on wide screens the list is drawn
    // beside the form.
    val ctx = BarangScreenContext(
        sessionManager, scope, barangRepo, currentTipeUsaha, isWideScreen, gayaDesktop, isWideScreen.value,
        snackbarHostState, toastLevel, barang, isEdit, jenisSearchValue, supplierSearchValue, lokasi, stokAwal,
        stokAwalDiubah, batchNoBatch, batchTglExpired, batchStok, beratSatuanInput, ongkosAngkutInput, editGambarBlob,
        cropImagePath, customerTypes, additionalPrices, farmasiKategori, farmasiBentuk, farmasiIndikasi, farmasiKomposisi,
        farmasiDosis, farmasiAturanPakai, farmasiKemasan, farmasiNoRegBpom, farmasiHet, listJenis, listLokasi,
        listSupplier, listBarang, filteredBarang, searchBarangText, tampilTerhapus, urutKey, urutNaik, stockMap,
        varianStockMap, batchStockMap, unitStockMap, hargaCustomerMap, multiPriceMap, farmasiMap, showCariDialog,
        showAddJenisModal, showScanner, isLoadingNum, showCalcHarga, showCalcPPN, showAdditionalPrices,
        showAddTypeDialog, showBeratSatuanDialog, showCropDialog, showDeleteConfirm, showVarian, showUnit,
        showMultiPrice, showBarcodeDialog, focusNama, focusHPP, focusHarga, focusJenis, focusKode, focusDisc,
        focusSatuan, focusStok, focusHargaCustomerPertama, focusSimpan, getNum, checkBarang, saveBarang, deleteBarang,
        resetBarang, lanjutDariHargaJual, onSelectBarang,
    )

    // onPreviewKeyEvent on the outer column sees keys before any child does. F5 opens search,
    // Ctrl+N resets the form, and Escape leaves the screen, but only when the search sheet is
    // closed. Key-up events are never consumed.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { e ->
                when {
                    e.type != KeyEventType.KeyDown -> false
                    e.key == Key.F5 -> { showCariDialog.value = true; true }
                    e.isCtrlPressed && e.key == Key.N -> { resetBarang(); true }
                    // While the search sheet is open, Escape falls through to the sheet instead of
                    // leaving the screen.
                    e.key == Key.Escape && !showCariDialog.value -> { onBack(); true }
                    else -> false
                }
            }
    ) {
        CommonTopAppBar(
            title = "Data Barang",
            subtitle = "Barang, harga, stok awal per lokasi",
            onBack = { onBack() },
        )
        barangScreenContent(ctx)
    }

    // ── Dialog & lembar ──
    if (showCariDialog.value) {
        // The sheet reuses BarangListSection with a fixed 560dp height. Picking a row there goes
        // through onSelectBarang, which also closes this sheet.
        CommonResponsiveSheet(isVisible = true, onDismiss = { showCariDialog.value = false }, sheetState = sheetState, isWideScreen = isWideScreen.value) {
            BarangListSection(
                searchBarangText, filteredBarang, onSelectBarang, currentTipeUsaha, scope, barangRepo, tampilTerhapus,
                listBarang, isWideScreen, urutKey, urutNaik, listJenis, listSupplier, stockMap, varianStockMap,
                batchStockMap, unitStockMap, hargaCustomerMap, multiPriceMap, farmasiMap,
                modifier = Modifier.fillMaxWidth().height(560.dp).padding(16.dp),
            )
        }
    }
    // JenisScreen runs in a 420dp box. Its result goes to onJenisAdded, which reloads masters and
    // closes the sheet.
    if (showAddJenisModal.value) {
        CommonResponsiveSheet(isVisible = true, onDismiss = { showAddJenisModal.value = false }, isWideScreen = isWideScreen.value) {
            Box(Modifier.fillMaxWidth().height(420.dp)) {
                JenisScreen(
                    onBack = { showAddJenisModal.value = false },
                    onResult = { baru -> onJenisAdded(scope, loadMasters, { showAddJenisModal.value = false }, barang, baru) },
                )
            }
        }
    }
    // With a holding item id, the message asks whether to merge and the confirm button reads
    // GABUNGKAN. Without one, it reads OK and confirming only shows a warning.
    kodeBentrok.value?.let { bentrok ->
        CustomDialog(
            title = "Kode Sudah Dipakai",
            message = (bentrok.message ?: "") + if (bentrok.idPemegang != null) ". Gabungkan isi form ini ke barang tersebut?" else "",
            onConfirm = {
                onKodeBentrokConfirmed(
                    bentrok, scope, kodeBentrok, toastLevel, snackbarHostState, sessionManager, barangRepo, false,
                    loadBarangList, barang, isEdit, showFormBarang,
                )
            },
            onDismiss = { kodeBentrok.value = null },
            confirmText = if (bentrok.idPemegang != null) "GABUNGKAN" else "OK",
            dismissText = "BATAL",
            type = DialogType.WARNING,
        )
    }
    // The plan-limit dialog has one button. Its message comes from upgradeMessage, which the save
    // action fills.
    if (showUpgradeDialog.value) {
        CustomDialog(
            title = "Batas Paket",
            message = upgradeMessage.value,
            onConfirm = { onUpgradeDismissed(scope, showUpgradeDialog, snackbarHostState) },
            buttonCount = 1,
            type = DialogType.WARNING,
        )
    }
    // A blank name makes TAMBAH do nothing, so the dialog stays open. A valid name runs
    // addCustomerType in a coroutine, which receives the flag used to close the dialog.
    if (showAddTypeDialog.value) {
        CustomDialog(
            title = "Tipe Harga Baru",
            onConfirm = {
                if (newTypeName.value.isNotBlank()) scope.launch {
                    addCustomerType(snackbarHostState, newTypeName, customerTypes, showAdditionalPrices, additionalPrices, barang, showAddTypeDialog)
                }
            },
            onDismiss = { showAddTypeDialog.value = false },
            confirmText = "TAMBAH",
            dismissText = "BATAL",
            type = DialogType.QUESTION,
            content = { NewPriceTypeNameContent(newTypeName) },
        )
    }
    // simpanBerat is built once per composition and shared by the confirm button and the keyboard
    // Done action, so both save the same way.
    if (showBeratSatuanDialog.value) {
        val simpanBerat = { onSimpanBeratSatuan(scope, barang, beratSatuanInput, ongkosAngkutInput, showBeratSatuanDialog, snackbarHostState) }
        CustomDialog(
            title = "Berat per Satuan & Ongkos Angkut",
            onConfirm = simpanBerat,
            onDismiss = { showBeratSatuanDialog.value = false },
            confirmText = "SIMPAN",
            dismissText = "BATAL",
            content = {
                CustomInput(
                    value = beratSatuanInput.value,
                    onValueChange = { onBeratSatuanChange(beratSatuanInput, it) },
                    label = "Berat per ${barang.value.satuan ?: "satuan"} (gram)",
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next),
                )
                CustomInput(
                    value = ongkosAngkutInput.value,
                    onValueChange = { onOngkosAngkutChange(ongkosAngkutInput, it) },
                    label = "Ongkos Angkut (Rp)",
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { onBeratSatuanDone(simpanBerat, this) }),
                )
            },
        )
    }
    // The calculator is seeded with the current HPP and price, 0 when null. Its result goes into
    // harga.
    if (showCalcHarga.value) {
        KalkulatorHargaDialog(
            hpp = barang.value.hpp ?: 0.0,
            harga = barang.value.harga ?: 0.0,
            onDismiss = { showCalcHarga.value = false },
            onResult = { hasil -> onHargaCalculated(focusHarga, barang, showCalcHarga, hasil, 0.0) },
        )
    }
    if (showCalcPPN.value) {
        KalkulatorPpnDialog(
            ppnPersen = sessionManager.currentPerusahaan?.ppnVal?.takeIf { it > 0.0 } ?: 11.0,
            onDismiss = { showCalcPPN.value = false },
            onResult = { hasil -> onPpnCalculated(focusHarga, barang, showCalcPPN, hasil, 0.0) },
        )
    }
    if (showVarian.value) {
        // Stok varian menggeser stok awal lokasi form, jadi isian stok awalnya dimuat ulang seperti saat barang dibuka.
        BarangVarianSheet(erpController.barang, lokasi.value, onDismiss = { showVarian.value = false }, onChanged = {
            scope.launch {
                // Reloads the list first, so variant stock counts refresh. The opening stock is
                // then re-read unless the user has typed one.
                loadBarangList()
                if (!stokAwalDiubah.value) stokAwal.doubleValue = sumberStok.getStocksForBarang(barang.value.id).firstOrNull { it.lokasi == lokasi.value }?.awal ?: 0.0
            }
        })
    }
    if (showUnit.value) {
        // The unit sheet gets the location list and current location. Any change it reports
        // triggers a list reload.
        BarangUnitSheet(erpController.barang, listLokasi.value, lokasi.value, onDismiss = { showUnit.value = false }, onChanged = { scope.launch { loadBarangList() } })
    }
    if (showMultiPrice.value) {
        // A change in the multi-price sheet triggers loadBarangList, so multiPriceMap and the list
        // rows are updated.
        BarangMultiPriceSheet(erpController.barang, onDismiss = { showMultiPrice.value = false }, onChanged = { scope.launch { loadBarangList() } })
    }
}

/** Kalkulator harga jual: HPP + margin %, atau harga − diskon %. */
@Composable
private fun KalkulatorHargaDialog(hpp: Double, harga: Double, onDismiss: () -> Unit, onResult: (Double) -> Unit) {
    // The base starts as the HPP when it is above zero, and as the selling price otherwise.
    // Switching modes resets it: discount mode always starts from the price, and margin mode from
    // the HPP (or the price when HPP ≤ 0).
    var dasar by remember { mutableStateOf(if (hpp > 0.0) hpp.toLong().toString() else harga.toLong().toString()) }
    var persen by remember { mutableStateOf("") }
    var pakaiDiskon by remember { mutableStateOf(false) }
    val d = toDoubleLocale(dasar)
    val p = toDoubleLocale(persen)
    // Margin mode: HPP 10000 with 25% gives 12500. Discount mode: price 20000 with 10% gives
    // 18000. The confirmed value is rounded with kotlin.math.round.
    val hasil = if (pakaiDiskon) d * (1 - p / 100.0) else d * (1 + p / 100.0)
    CustomDialog(
        title = "Kalkulator Harga",
        onConfirm = { onResult(kotlin.math.round(hasil)) },
        onDismiss = onDismiss,
        confirmText = "PAKAI",
        dismissText = "BATAL",
        content = {
            CommonCompactSwitch(checked = pakaiDiskon, onCheckedChange = {
                pakaiDiskon = it
                dasar = (if (it || hpp <= 0.0) harga else hpp).toLong().toString()
            }, label = "Diskon dari harga (bukan margin dari HPP)")
            CustomInput(dasar, { dasar = it.filter(Char::isDigit) }, if (pakaiDiskon) "Harga" else "HPP", Modifier.fillMaxWidth(),
                visualTransformation = ThousandSeparatorTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            CustomInput(persen, { persen = it }, if (pakaiDiskon) "Diskon %" else "Margin %", Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
            Text("Harga jual: ${formatThousandSeparator(kotlin.math.round(hasil))}", style = MaterialTheme.typography.titleSmall)
        },
    )
}

/** Kalkulator PPN: harga beli termasuk PPN menjadi harga dasar sebelum PPN. */
@Composable
private fun KalkulatorPpnDialog(ppnPersen: Double, onDismiss: () -> Unit, onResult: (Double) -> Unit) {
    // Divides the tax-inclusive price by 1 plus the rate: 11100 at 11% gives 11100 / 1.11 = 10000.
    // The price input keeps digits only, while the rate accepts decimals.
    var beli by remember { mutableStateOf("") }
    var ppn by remember { mutableStateOf(formatThousandSeparator(ppnPersen)) }
    // Recomputed on every recomposition from the two texts, so the preview line and the confirmed
    // value always match the current inputs.
    val hasil = toDoubleLocale(beli) / (1 + toDoubleLocale(ppn) / 100.0)
    CustomDialog(
        title = "Kalkulator PPN",
        onConfirm = { onResult(kotlin.math.round(hasil)) },
        onDismiss = onDismiss,
        confirmText = "PAKAI",
        dismissText = "BATAL",
        content = {
            CustomInput(beli, { beli = it.filter(Char::isDigit) }, "Harga termasuk PPN", Modifier.fillMaxWidth(),
                visualTransformation = ThousandSeparatorTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            CustomInput(ppn, { ppn = it }, "PPN %", Modifier.fillMaxWidth(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
            Text("Sebelum PPN: ${formatThousandSeparator(kotlin.math.round(hasil))}", style = MaterialTheme.typography.titleSmall)
        },
    )
}
