package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.feature.master.controller.BarangController
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.theme.isianTegas

/**
 * Copies the controller's current barang into screen state, then raises the unit flag. The unit
 * view then opens on the item the controller holds.
 */
private fun selectBarangAndShowUnit(
    erpController: BarangController,
    barang: MutableState<BarangModel>,
    showUnit: MutableState<Boolean>
) {
    setBarang(barang, erpController.barang)
    setShowUnit(showUnit, true)
}

/**
 * Same pattern as the unit selection, but it opens the barcode dialog for the controller's current
 * barang.
 */
private fun selectBarangAndShowBarcode(
    erpController: BarangController,
    barang: MutableState<BarangModel>,
    showBarcodeDialog: MutableState<Boolean>
) {
    setBarang(barang, erpController.barang)
    setShowBarcodeDialog(showBarcodeDialog, true)
}

/**
 * Unpacks every field of BarangScreenContext into scope, so the sections below take its members by
 * name.
 */
@Composable
private fun barangScreenContent(ctx: BarangScreenContext) = with(ctx) {
    // A Box is used, rather than a plain Column, so the snackbar can overlay the content instead
    // of taking layout space.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The form's weight is 0.55 only while the side list is visible; otherwise it is 1.0
            // and fills the whole row. With the list's 0.45, the two weights add up to 1.0. On a
            // 1000dp-wide row, minus the 1dp divider, that gives about 549dp for the form and
            // 450dp for the list.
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
                    .weight(if (isWideScreen && showList) 0.55f else 1.0f)
                    .fillMaxHeight()
            )

            // On wide screens the list is shown beside the form
            if (isWideScreen && showList) {
                // The divider is drawn only together with the list, so a single-column layout has
                // no stray separator.
                VerticalDivider(thickness = 1.dp, color = MaterialTheme.colorScheme.outlineVariant.isianTegas())
                // Padding comes after weight and fillMaxHeight, so the 16dp inset is taken out of
                // the list's 45% share and does not widen the column.
                Column(
                    modifier = Modifier.weight(0.45f).fillMaxHeight().padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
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
                        farmasiMap = farmasiMap,
                    )
                }
            }
        }

        // Declared after the Row so the Box draws it above both the form and the list. It is
        // pinned 16dp above the bottom edge, and every message is rendered through
        // CustomToastSnackbar at the current toastLevel.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
            snackbar = { data ->
                CustomToastSnackbar(data, toastLevel)
            }
        )
    }
}
