package snr.keikopos.feature.master

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.hardware.BarcodeLabelPrinter
import snr.keikopos.hardware.BarcodePrintItem
import snr.keikopos.hardware.LabelSpec
import snr.keikopos.models.BarangModel

/**
 * Arguments go to BarangFormSection by position, and many share a type (MutableState<Boolean>,
 * FocusRequester), so a swapped or inserted parameter still compiles but wires the wrong state;
 * keep both lists in the same order.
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
    // The scanned code is written into the model before the check is launched.
    barang.value = barang.value.copy(kode = barcode)
    scope.launch {
        checkBarangScan(checkBarang, focusNama)
    }
    // The scanner closes right away because launch does not wait for checkBarangScan to finish.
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
    val b = barang.value
    // The print call runs on the caller before any coroutine starts. Exactly one item is sent,
    // repeated jumlahCetak times. A missing name falls back to the code and a missing price prints
    // as 0.0.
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
    // The result message is shown in a coroutine, so this handler returns without waiting for the
    // snackbar.
    scope.launch {
        showPrintResult(snackbarHostState, total, printer)
    }
}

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
    // Follows the same parsing rule as beratSatuan, so the two fields treat commas, spaces and
    // blank input alike.
    val ongkosAngkut = ongkosAngkutInput.value
        .replace(',', '.')
        .trim()
        .takeIf { it.isNotEmpty() }
        ?.toDoubleOrNull()
    // Both fields are always overwritten. Blank or unparsable text becomes null and clears the
    // earlier value. A comma counts as the decimal separator, so "1,5" gives 1.5 and "abc" gives
    // null.
    barang.value = barang.value.copy(
        beratSatuan = beratSatuan,
        ongkosAngkut = ongkosAngkut
    )
    // The dialog closes before the confirmation snackbar appears.
    showBeratSatuanDialog.value = false
    scope.launch {
        showBeratSatuanSaved(snackbarHostState)
    }
}

private fun onBeratSatuanChange(
    beratSatuanInput: MutableState<String>,
    newValue: String
) {
    // Raw text is stored as typed and only parsed on save, so partial input such as "1," stays
    // editable.
    beratSatuanInput.value = newValue
}

private fun onBeratSatuanDone(
    simpanBeratSatuan: () -> Unit,
    keyboardActionScope: KeyboardActionScope
) {
    // The keyboard Done action saves directly, using the same path as the save handler.
    simpanBeratSatuan()
}

private fun onOngkosAngkutChange(
    ongkosAngkutInput: MutableState<String>,
    newValue: String
) {
    ongkosAngkutInput.value = newValue
}
