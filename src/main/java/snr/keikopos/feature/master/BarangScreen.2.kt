package snr.keikopos.feature.master

import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import snr.keikopos.models.BarangModel
import snr.keikopos.shared.repository.KodeSudahDipakaiException

// Read and write helpers for the BarangScreen state delegates (form fields, batch fields,
// and dialog visibility flags).

private fun getFarmasiDosis(farmasiDosis: MutableState<String>): String = farmasiDosis.value
/**
 * Each setter writes the state object directly. A write that changes the value makes every
 * composable that read it recompose. Reading through a getter during composition subscribes the
 * caller.
 */
private fun setFarmasiDosis(farmasiDosis: MutableState<String>, v: String) { farmasiDosis.value = v }
private fun getFarmasiAturanPakai(farmasiAturanPakai: MutableState<String>): String = farmasiAturanPakai.value
private fun setFarmasiAturanPakai(farmasiAturanPakai: MutableState<String>, v: String) { farmasiAturanPakai.value = v }
private fun getFarmasiNoRegBpom(farmasiNoRegBpom: MutableState<String>): String = farmasiNoRegBpom.value
private fun setFarmasiNoRegBpom(farmasiNoRegBpom: MutableState<String>, v: String) { farmasiNoRegBpom.value = v }
private fun getFarmasiHet(farmasiHet: MutableState<String>): String = farmasiHet.value
private fun setFarmasiHet(farmasiHet: MutableState<String>, v: String) { farmasiHet.value = v }
private fun getFarmasiKemasan(farmasiKemasan: MutableState<String>): String = farmasiKemasan.value
private fun setFarmasiKemasan(farmasiKemasan: MutableState<String>, v: String) { farmasiKemasan.value = v }

/**
 * Only the reference is stored here. The helper makes no copy of the model, so a change to the
 * model must arrive as a whole new value to reach the state.
 */
private fun getBarang(barang: MutableState<BarangModel>): BarangModel = barang.value
private fun setBarang(barang: MutableState<BarangModel>, v: BarangModel) { barang.value = v }

private fun getLokasi(lokasi: MutableState<String>): String = lokasi.value
private fun setLokasi(lokasi: MutableState<String>, v: String) { lokasi.value = v }

/**
 * TextFieldValue carries the selection and composition range along with the text. Setting it
 * therefore also replaces the cursor position shown in the search field.
 */
private fun getJenisSearchValue(jenisSearchValue: MutableState<TextFieldValue>): TextFieldValue = jenisSearchValue.value
private fun setJenisSearchValue(jenisSearchValue: MutableState<TextFieldValue>, v: TextFieldValue) { jenisSearchValue.value = v }

private fun getSupplierSearchValue(supplierSearchValue: MutableState<TextFieldValue>): TextFieldValue = supplierSearchValue.value
private fun setSupplierSearchValue(supplierSearchValue: MutableState<TextFieldValue>, v: TextFieldValue) { supplierSearchValue.value = v }

/**
 * Going through doubleValue keeps the number a primitive Double. This avoids boxing a Double on
 * every read and write.
 */
private fun getStokAwal(stokAwal: MutableDoubleState): Double = stokAwal.doubleValue
private fun setStokAwal(stokAwal: MutableDoubleState, v: Double) { stokAwal.doubleValue = v }
/**
 * This flag is stored on its own. setStokAwal never touches it, so callers must set it themselves
 * when the stock field is edited.
 */
private fun getStokAwalDiubah(stokAwalDiubah: MutableState<Boolean>): Boolean = stokAwalDiubah.value
private fun setStokAwalDiubah(stokAwalDiubah: MutableState<Boolean>, v: Boolean) { stokAwalDiubah.value = v }

private fun getBatchNoBatch(batchNoBatch: MutableState<String>): String = batchNoBatch.value
private fun setBatchNoBatch(batchNoBatch: MutableState<String>, v: String) { batchNoBatch.value = v }
/**
 * The expiry date stays a plain String. No parsing or date check happens in these helpers, so an
 * empty or malformed value is stored as given.
 */
private fun getBatchTglExpired(batchTglExpired: MutableState<String>): String = batchTglExpired.value
private fun setBatchTglExpired(batchTglExpired: MutableState<String>, v: String) { batchTglExpired.value = v }
/**
 * Like stokAwal, this uses doubleValue, so batch stock is read and written without boxing.
 */
private fun getBatchStok(batchStok: MutableDoubleState): Double = batchStok.doubleValue
private fun setBatchStok(batchStok: MutableDoubleState, v: Double) { batchStok.doubleValue = v }

private fun getIsEdit(isEdit: MutableState<Boolean>): Boolean = isEdit.value
private fun setIsEdit(isEdit: MutableState<Boolean>, v: Boolean) { isEdit.value = v }

private fun getKodeAwal(kodeAwal: MutableState<String>): String = kodeAwal.value
private fun setKodeAwal(kodeAwal: MutableState<String>, v: String) { kodeAwal.value = v }
/**
 * Null means no code-conflict exception is held. Passing null clears any stored one.
 */
private fun getKodeBentrok(kodeBentrok: MutableState<KodeSudahDipakaiException?>): KodeSudahDipakaiException? = kodeBentrok.value
private fun setKodeBentrok(kodeBentrok: MutableState<KodeSudahDipakaiException?>, v: KodeSudahDipakaiException?) { kodeBentrok.value = v }

/**
 * The visibility flags are independent. Setting one to true does not close any other dialog.
 */
private fun getShowDeleteConfirm(showDeleteConfirm: MutableState<Boolean>): Boolean = showDeleteConfirm.value
private fun setShowDeleteConfirm(showDeleteConfirm: MutableState<Boolean>, v: Boolean) { showDeleteConfirm.value = v }

private fun getIsLoadingNum(isLoadingNum: MutableState<Boolean>): Boolean = isLoadingNum.value
private fun setIsLoadingNum(isLoadingNum: MutableState<Boolean>, v: Boolean) { isLoadingNum.value = v }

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

private fun getShowFormBarang(showFormBarang: MutableState<Boolean>): Boolean = showFormBarang.value
private fun setShowFormBarang(showFormBarang: MutableState<Boolean>, v: Boolean) { showFormBarang.value = v }

private fun getShowBeratSatuanDialog(showBeratSatuanDialog: MutableState<Boolean>): Boolean = showBeratSatuanDialog.value
private fun setShowBeratSatuanDialog(showBeratSatuanDialog: MutableState<Boolean>, v: Boolean) { showBeratSatuanDialog.value = v }

/**
 * The weight input is stored as raw text. It is not converted to a number here.
 */
private fun getBeratSatuanInput(beratSatuanInput: MutableState<String>): String = beratSatuanInput.value
private fun setBeratSatuanInput(beratSatuanInput: MutableState<String>, v: String) { beratSatuanInput.value = v }
