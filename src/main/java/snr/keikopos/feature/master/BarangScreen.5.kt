package snr.keikopos.feature.master

import androidx.compose.material3.SheetState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.BarangFarmasiEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.feature.master.controller.BarangController
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.fokusAman
import snr.keikopos.global.formatNumber
import snr.keikopos.models.BarangModel
import snr.keikopos.models.JenisModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.toModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.laporan.SumberDataStok
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.KodeSudahDipakaiException

// This file holds part of the BarangScreen top-level functions: helpers that fill, reset and react to
// the barang form, its dialogs and its list.

private fun checkCustomerTypesAndFocus(
    focusDisc: FocusRequester,
    customerTypes: MutableState<List<CustomerTypeEntity>>,
    showAdditionalPrices: MutableState<Boolean>,
    mintaFokusHargaCustomer: MutableState<Boolean>
) {
    // A customer type with isDefault == 0 counts as an extra price level; if any exist, focus
    // moves to the customer price inputs instead of the discount field.
    val hasAdditional = getCustomerTypes(customerTypes).any { it.isDefault == 0 }
    if (hasAdditional) {
        setShowAdditionalPrices(showAdditionalPrices, true)
        setMintaFokusHargaCustomer(mintaFokusHargaCustomer, true)
    } else {
        fokusAman(focusDisc)
    }
}

/**
 * The completion cause is ignored; the dialog flag is cleared either way.
 */
private fun hideCariDialog(showCariDialog: MutableState<Boolean>, it: Throwable?) {
    setShowCariDialog(showCariDialog, false)
}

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
    setBarang(barang, item.toModel())
    setKodeAwal(kodeAwal, item.kode)
    setIsEdit(isEdit, true)

    // Farmasi details are loaded only for the APOTEK business type; other types leave those fields
    // untouched.
    if (currentTipeUsaha == "APOTEK") {
        try {
            // Blocks until the farmasi row is read, so these fields are filled before the focus
            // and sheet steps below run.
            val farmasi = runBlocking { barangRepo.getFarmasiByBarangId(item.id) }
            if (farmasi != null) {
                setFarmasiKategori(farmasiKategori, farmasi.kategoriObat)
                setFarmasiBentuk(farmasiBentuk, farmasi.bentukSediaan)
                setFarmasiIndikasi(farmasiIndikasi, farmasi.indikasi ?: "")
                setFarmasiKomposisi(farmasiKomposisi, farmasi.komposisi ?: "")
                setFarmasiDosis(farmasiDosis, farmasi.dosis ?: "")
                setFarmasiAturanPakai(farmasiAturanPakai, farmasi.aturanPakai ?: "")
                setFarmasiNoRegBpom(farmasiNoRegBpom, farmasi.noRegBpom ?: "")
                setFarmasiHet(farmasiHet, farmasi.het?.let { formatNumber(it) } ?: "")
                setFarmasiKemasan(farmasiKemasan, farmasi.kemasan)
            } else {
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
            // A failed read is only printed; the farmasi fields keep whatever they held before.
            println("Error loading farmasi: ${e.message}")
        }
    }

    try {
        val stockList = runBlocking { sumberStok.getStocksForBarang(item.id) }
            .filter { it.isDeleted == 0 }
        // Stock is matched by the currently selected lokasi; if no row exists for that lokasi,
        // stok awal shows 0.0.
        val stockCurrent = stockList.find { it.lokasi == getLokasi(lokasi) }
        setStokAwal(stokAwal, stockCurrent?.awal ?: 0.0)
        // The value was just loaded, not typed, so the changed flag goes back to false.
        setStokAwalDiubah(stokAwalDiubah, false)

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
        println("Error loading stok awal: ${e.message}")
        setStokAwal(stokAwal, 0.0)
        setStokAwalDiubah(stokAwalDiubah, false)
        setBatchNoBatch(batchNoBatch, "")
        setBatchTglExpired(batchTglExpired, "")
        setBatchStok(batchStok, 0.0)
    }

    if (getShowCariDialog(showCariDialog)) {
        if (!getIsWideScreen(isWideScreen)) {
            // On narrow screens the search dialog lives in a sheet, so the flag is cleared only
            // after the hide finishes, whether it completed or was cancelled.
            scope.launch { hideSheet(sheetState) }
                .invokeOnCompletion { hideCariDialog(showCariDialog, it) }
        } else {
            setShowCariDialog(showCariDialog, false)
        }
    }

    scope.launch { requestNamaFocus(focusNama) }

    // The form is opened as a sheet only in sheet mode; otherwise it is already on screen.
    if (formDiSheet) {
        setShowFormBarang(showFormBarang, true)
    }
}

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
    // A fresh model replaces the edited one, so nothing from a previously selected barang remains.
    setBarang(barang, BarangModel("", "", null, null, "PCS", null, null, 0.0, null, 1, 1, 1))
    // Lokasi defaults to the first entry; with an empty list the current lokasi is kept.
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

    // Focus is requested only when a hardware keyboard is available.
    if (AppViewportState.isHardwareKeyboardAvailable()) {
        fokusAman(focusJenis)
    }
}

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

private fun onJenisAdded(
    scope: CoroutineScope,
    loadMasters: suspend () -> Unit,
    closeAddJenis: () -> Unit,
    barang: MutableState<BarangModel>,
    newJenis: JenisModel
) {
    // Adding the jenis runs in a coroutine because reloading the masters suspends.
    scope.launch { addJenisAndClose(loadMasters, newJenis, closeAddJenis, barang) }
}

private fun onHargaCalculated(
    focusHarga: FocusRequester,
    barang: MutableState<BarangModel>,
    showCalcHarga: MutableState<Boolean>,
    result: Double,
    dummy: Double
) {
    // Both the price and PPN calculators write their result into harga; the second value is not
    // used.
    setBarang(barang, getBarang(barang).copy(harga = result))
    setShowCalcHarga(showCalcHarga, false)
    if (AppViewportState.isHardwareKeyboardAvailable()) fokusAman(focusHarga)
}

private fun onPpnCalculated(
    focusHarga: FocusRequester,
    barang: MutableState<BarangModel>,
    showCalcPPN: MutableState<Boolean>,
    result: Double,
    dummy: Double
) {
    setBarang(barang, getBarang(barang).copy(harga = result))
    setShowCalcPPN(showCalcPPN, false)
    if (AppViewportState.isHardwareKeyboardAvailable()) fokusAman(focusHarga)
}

private fun onUpgradeDismissed(scope: CoroutineScope, showUpgradeDialog: MutableState<Boolean>, snackbarHostState: SnackbarHostState) {
    setShowUpgradeDialog(showUpgradeDialog, false)
    // The snackbar is shown after the upgrade dialog has been hidden.
    scope.launch { showUpgradeSnackbar(snackbarHostState) }
}

private fun onKodeBentrokConfirmed(
    bentrok: KodeSudahDipakaiException,
    scope: CoroutineScope,
    kodeBentrok: MutableState<String?>,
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
    // The conflict prompt is cleared first so it closes whichever branch runs.
    setKodeBentrok(kodeBentrok, null)
    val idPemegang = bentrok.idPemegang
    // Without a holder id there is no record to save against, so only a warning is shown.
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

private fun onOpenMultiPrice(erpController: BarangController, barang: MutableState<BarangModel>, showMultiPrice: MutableState<Boolean>) {
    // The form state is taken from the controller before the dialog opens, so the dialog sees the
    // controller's current barang.
    setBarang(barang, erpController.barang)
    setShowMultiPrice(showMultiPrice, true)
}

private fun onOpenVarian(erpController: BarangController, barang: MutableState<BarangModel>, showVarian: MutableState<Boolean>) {
    setBarang(barang, erpController.barang)
    setShowVarian(showVarian, true)
}
