package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.db.entities.TempTransaksiEntity
import snr.keikopos.db.entities.UangMukaSupplierEntity
import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.SupplierModel

// State holder for the purchase screen: its fields and the equality check that compares them.
// The members below are declared elsewhere in this class and are used by the equality check:
//   inputJatuhTempo: String
//   bayarSum: Double
//   inputTipePpn: String
//   historyDateFilter: String
//   historyDateOptions: List<String>
//   historyStartDate: String
//   historyEndDate: String
//   lastSavedItems: List<BeliDetailModel>
//   isOcrScanning: Boolean
//   ocrItems: List<OcrItemResult>
//   ocrApiKey: String
//   ocrModel: String
//   ocrBaseUrl: String
//   barcodeTerpakai: List<BarcodeTerpakai>
//   ocrKodeByCartIndex: Map<Int, String>
//   ocrAddBarangIndex: Int
//   ocrAddBarangNama: String
//   ocrAddBarangBarcode: String
//   ocrAddBarangHpp: Double
//   ocrAddBarangSatuan: String
//   ocrAddBarangQty: Double
//   ocrBelumCocok: List<OcrItemResult>
//   ocrPreviewBrand: String
//   ocrPreviewDpp: Double?
//   ocrPreviewNoDo, ocrPreviewNoNota, ocrPreviewPpnAmount, ocrPreviewPpnRate, ocrPreviewSelisih,
//   ocrPreviewSupplierOcr, ocrPreviewTotalTercetak, ocrProviders, ocrSupplierUsulKode,
//   ocrSupplierUsulNama, ocrUnmatchedKodes, pendingAddBarangKode, pendingBarangHargaCustomerUpdates,
//   pendingBarangMultiPriceUpdates, pendingBarangUpdates, ppnRate, showBarcodeAfterSave,
//   showBarcodeTerpakai, showExcelImportPicker, showOcrAddBarang, showOcrPicker, showOcrPreview,
//   showUnitImportChoice, showUnitImportPicker, showUnitImportPreview, sisaSum,
//   tampilkanYangDihapus, templateExportedPath, textileImportData, textileUnits
data class PembelianState(
	val showList             : Boolean = true,
	val isSaving             : Boolean = false,
	val isMenyiapkanSimpan   : Boolean = false,
	val isLoading            : Boolean = false,
	val isHistoryLoading     : Boolean = false,
	val isCardPayment        : Boolean = false,
	val historyResult        : PagedResultModel<BeliHeadModel>? = null,
	val searchTerm           : String  = "",
	val currentPage          : Int     = 0,
	val historyPageSize      : Int     = 25,
	val beliHead             : BeliHeadModel  = BeliHeadModel(),
	val cartItems            : List<BeliDetailModel> = emptyList(),
	val cartUnits            : Map<Int, List<BarangUnitEntity>> = emptyMap(),
	val expandedCartIndex    : Int     = -1,
	val unitInputBarcode     : String  = "",
	val unitInputNama        : String  = "",
	val unitInputHargaJual   : String  = "",
	val unitInputQty         : String  = "1",
	val unitFocusBarcodeTrigger: Int   = 0,
	val listSupplier         : List<SupplierModel> = emptyList(),
	val listLokasi           : List<LokasiModel> = emptyList(),
	val selectedLokasi       : String  = "",
	val inputKodeBrg         : String  = "",
	val inputNoDo            : String  = "",
	val noTrxAsal            : String  = "",
	val inputTanggal         : String  = "",
	val inputKodeProduksi    : String  = "",
	val inputBiayaPerolehan  : Double  = 0.0,
	val inputBiayaPerolehanHutang: Double = 0.0,
	val inputTipeBiayaPerolehan: String = "Piutang",
	val selectedExpedisiId   : String? = null,
	val metodeBayar          : String? = "CASH",
	val noBG                 : String? = null,
	val tglBG                : String? = null,
	val jatuhTempoBG         : String? = null,
	val bankBG               : String? = null,
	val availableUangMuka    : List<UangMukaSupplierEntity> = emptyList(),
	val selectedUangMukaIds  : Set<String> = emptySet(),
	val listExpedisi         : List<ExpedisiEntity> = emptyList(),
	val showFindExpedisiModal: Boolean     = false,
	val searchExpedisi       : String      = "",
	val showInputExpedisiBaru: Boolean     = false,
	val inputNamaExpedisiBaru: String      = "",
	val inputAlamatExpedisiBaru: String    = "",
	val inputTeleponExpedisiBaru: String   = "",
	val inputQty             : Double  = 0.0,
	val inputHPP             : Double  = 0.0,
	val inputDisc1Persen     : Double  = 0.0,
	val inputDisc2Persen     : Double  = 0.0,
	val showBatchDialog      : Boolean = false,
	val batchDialogIndex     : Int     = -1,
	val batchDialogNoBatch   : String  = "",
	val batchDialogTglExpired: String  = "",
	val batchDialogAvailable : List<BatchStockEntity> = emptyList(),
	val selectedBarang       : BarangModel? = null,
	val listMultiPrice       : List<BarangMultiPriceModel> = emptyList(),
	val konversi             : Double = 1.0,
	val satuan2              : String? = null,
	val toastMessage         : String? = null,
	val toastLevel           : ToastLevel = ToastLevel.INFO,
	val showDetailModal      : Boolean = false,
	val selectedDetail       : BeliHeadModel? = null,
	val listDetailItems      : List<BeliDetailModel> = emptyList(),
	val historyDetails: Map<String, List<BeliDetailModel>> = emptyMap(),
	val isSupplierInfoExpanded: Boolean = false,
	val isExtraInfoExpanded  : Boolean = false,
	val showFindBarangModal  : Boolean = false,
	val showFindSupplierModal: Boolean = false,
	val showAddBarangModal   : Boolean = false,
	val showEditBarangMaster : Boolean = false,
	val showDeleteModal      : Boolean = false,
	val itemToDelete         : BeliHeadModel? = null,
	val showCancelModal      : Boolean = false,
	val tempSnapshot         : TempTransaksiEntity? = null,
	val showPriceUpdateModal : Boolean = false,
	val saranHargaKode       : String? = null,
	val saranHargaNama       : String? = null,
	val saranHargaHpp        : Double  = 0.0,
	val focusRequesterTarget : FocusTarget? = null,
	val newHargaJual         : Double  = 0.0,
	val newHargaCustomerMap  : Map<String, Double> = emptyMap(),
	val initialHPP           : Double  = 0.0,
	val hargaMultiSaran      : List<BarangMultiPriceModel> = emptyList(),
	val isEditItemVisible    : Boolean = false,
	val editItemIndex        : Int     = -1,
	val editQtyInput         : String  = "",
	val editHPPInput         : String  = "",
	val editDisc1Input       : String  = "",
	val editDisc2Input       : String  = "",
	val editSatuanInput      : String  = "",
	val editLokasiInput      : String  = "",
	val showVarianSelector   : Boolean = false,
	val varianOptions        : List<BarangVarianEntity> = emptyList(),
	val selectedVarianId     : String? = null,
	val selectedVarianLabel  : String = "",
	val showUnitSheet        : Boolean = false,
	val authState            : AuthState = AuthState.LOADING,
	val inputJatuhTempoDays  : Int = 0,
	val totalSum             : Double = 0.0,
) {
	// Doubles are compared with compareTo so NaN and -0.0 follow total ordering.
	override fun equals(other: Any?): Boolean {
		// Identity short-circuits the field-by-field walk, which covers well over a hundred
		// properties including several lists and maps.
		if (this === other) return true
		// Any non-PembelianState, including null, is unequal. Because this is a type check rather
		// than a class check, a subclass instance could compare equal if its fields match.
		if (other !is PembelianState) return false

		// Comparisons run in declaration order and stop at the first difference, so a cheap
		// Boolean flag that differs ends the walk before any list or map is compared.
		if (showList != other.showList) return false
		if (isSaving != other.isSaving) return false
		if (isMenyiapkanSimpan != other.isMenyiapkanSimpan) return false
		if (isLoading != other.isLoading) return false
		if (isHistoryLoading != other.isHistoryLoading) return false
		if (isCardPayment != other.isCardPayment) return false
		// Nullable wrapper and model objects are compared with their own equals, so equality here
		// is only as deep as the equals of PagedResultModel, BeliHeadModel and the other models.
		if (historyResult != other.historyResult) return false
		if (searchTerm != other.searchTerm) return false
		if (currentPage != other.currentPage) return false
		if (historyPageSize != other.historyPageSize) return false
		if (beliHead != other.beliHead) return false
		// List equality is order-sensitive. The same items in another order make the states
		// unequal, which matters for index-keyed fields such as expandedCartIndex and cartUnits.
		if (cartItems != other.cartItems) return false
		// Map equality ignores insertion order but requires the same Int keys, so the index keys
		// must stay in step with the positions in cartItems.
		if (cartUnits != other.cartUnits) return false
		if (expandedCartIndex != other.expandedCartIndex) return false
		if (unitInputBarcode != other.unitInputBarcode) return false
		if (unitInputNama != other.unitInputNama) return false
		if (unitInputHargaJual != other.unitInputHargaJual) return false
		if (unitInputQty != other.unitInputQty) return false
		if (unitFocusBarcodeTrigger != other.unitFocusBarcodeTrigger) return false
		if (listSupplier != other.listSupplier) return false
		if (listLokasi != other.listLokasi) return false
		if (selectedLokasi != other.selectedLokasi) return false
		if (inputKodeBrg != other.inputKodeBrg) return false
		if (inputNoDo != other.inputNoDo) return false
		if (noTrxAsal != other.noTrxAsal) return false
		if (inputTanggal != other.inputTanggal) return false
		if (inputKodeProduksi != other.inputKodeProduksi) return false
		// compareTo gives Double total ordering: NaN equals NaN, while 0.0 and -0.0 differ. For
		// example, a cost of 0.0 against -0.0 returns false here, and two NaN values return true.
		if (inputBiayaPerolehan.compareTo(other.inputBiayaPerolehan) != 0) return false
		if (inputBiayaPerolehanHutang.compareTo(other.inputBiayaPerolehanHutang) != 0) return false
		if (inputTipeBiayaPerolehan != other.inputTipeBiayaPerolehan) return false
		if (selectedExpedisiId != other.selectedExpedisiId) return false
		if (metodeBayar != other.metodeBayar) return false
		if (noBG != other.noBG) return false
		if (tglBG != other.tglBG) return false
		if (jatuhTempoBG != other.jatuhTempoBG) return false
		if (bankBG != other.bankBG) return false
		if (availableUangMuka != other.availableUangMuka) return false
		// Set equality ignores order, so selecting the same advance-payment ids in a different
		// sequence still compares equal.
		if (selectedUangMukaIds != other.selectedUangMukaIds) return false
		if (listExpedisi != other.listExpedisi) return false
		if (showFindExpedisiModal != other.showFindExpedisiModal) return false
		if (searchExpedisi != other.searchExpedisi) return false
		if (showInputExpedisiBaru != other.showInputExpedisiBaru) return false
		if (inputNamaExpedisiBaru != other.inputNamaExpedisiBaru) return false
		if (inputAlamatExpedisiBaru != other.inputAlamatExpedisiBaru) return false
		if (inputTeleponExpedisiBaru != other.inputTeleponExpedisiBaru) return false
		// Quantity, HPP and both discount percentages use compareTo like the other non-null
		// Doubles. A value reset from -0.0 to 0.0 therefore counts as a change.
		if (inputQty.compareTo(other.inputQty) != 0) return false
		if (inputHPP.compareTo(other.inputHPP) != 0) return false
		if (inputDisc1Persen.compareTo(other.inputDisc1Persen) != 0) return false
		if (inputDisc2Persen.compareTo(other.inputDisc2Persen) != 0) return false
		if (showBatchDialog != other.showBatchDialog) return false
		if (batchDialogIndex != other.batchDialogIndex) return false
		if (batchDialogNoBatch != other.batchDialogNoBatch) return false
		if (batchDialogTglExpired != other.batchDialogTglExpired) return false
		if (batchDialogAvailable != other.batchDialogAvailable) return false
		if (selectedBarang != other.selectedBarang) return false
		if (listMultiPrice != other.listMultiPrice) return false
		// konversi defaults to 1.0. A NaN produced by a failed conversion still equals another NaN
		// here, so two such states do not differ on this field.
		if (konversi.compareTo(other.konversi) != 0) return false
		if (satuan2 != other.satuan2) return false
		if (toastMessage != other.toastMessage) return false
		if (toastLevel != other.toastLevel) return false
		if (showDetailModal != other.showDetailModal) return false
		if (selectedDetail != other.selectedDetail) return false
		if (listDetailItems != other.listDetailItems) return false
		// The per-transaction detail cache is compared as a whole map. Adding one entry makes the
		// whole state unequal even if nothing visible changed.
		if (historyDetails != other.historyDetails) return false
		if (isSupplierInfoExpanded != other.isSupplierInfoExpanded) return false
		if (isExtraInfoExpanded != other.isExtraInfoExpanded) return false
		if (showFindBarangModal != other.showFindBarangModal) return false
		if (showFindSupplierModal != other.showFindSupplierModal) return false
		if (showAddBarangModal != other.showAddBarangModal) return false
		if (showEditBarangMaster != other.showEditBarangMaster) return false
		if (showDeleteModal != other.showDeleteModal) return false
		if (itemToDelete != other.itemToDelete) return false
		if (showCancelModal != other.showCancelModal) return false
		if (tempSnapshot != other.tempSnapshot) return false
		if (showPriceUpdateModal != other.showPriceUpdateModal) return false
		if (saranHargaKode != other.saranHargaKode) return false
		if (saranHargaNama != other.saranHargaNama) return false
		if (saranHargaHpp.compareTo(other.saranHargaHpp) != 0) return false
		if (focusRequesterTarget != other.focusRequesterTarget) return false
		if (newHargaJual.compareTo(other.newHargaJual) != 0) return false
		if (newHargaCustomerMap != other.newHargaCustomerMap) return false
		if (initialHPP.compareTo(other.initialHPP) != 0) return false
		if (hargaMultiSaran != other.hargaMultiSaran) return false
		if (isEditItemVisible != other.isEditItemVisible) return false
		if (editItemIndex != other.editItemIndex) return false
		if (editQtyInput != other.editQtyInput) return false
		if (editHPPInput != other.editHPPInput) return false
		if (editDisc1Input != other.editDisc1Input) return false
		if (editDisc2Input != other.editDisc2Input) return false
		if (editSatuanInput != other.editSatuanInput) return false
		if (editLokasiInput != other.editLokasiInput) return false
		if (showVarianSelector != other.showVarianSelector) return false
		if (varianOptions != other.varianOptions) return false
		if (selectedVarianId != other.selectedVarianId) return false
		if (selectedVarianLabel != other.selectedVarianLabel) return false
		if (showUnitSheet != other.showUnitSheet) return false
		// authState is compared by its own equals. For an enum or object that means identity, so
		// the state changes only when the value itself changes.
		if (authState != other.authState) return false
		// The pending update collections are compared by content, so queuing an identical update
		// twice makes a difference only if the collection keeps duplicates.
		if (pendingBarangUpdates != other.pendingBarangUpdates) return false
		if (pendingBarangMultiPriceUpdates != other.pendingBarangMultiPriceUpdates) return false
		if (pendingBarangHargaCustomerUpdates != other.pendingBarangHargaCustomerUpdates) return false
		if (inputJatuhTempoDays != other.inputJatuhTempoDays) return false
		if (inputJatuhTempo != other.inputJatuhTempo) return false
		// Derived totals are compared with compareTo. The floating-point sums must be recomputed
		// the same way to compare equal: 0.1 + 0.2 and 0.3 are not equal here.
		if (totalSum.compareTo(other.totalSum) != 0) return false
		if (bayarSum.compareTo(other.bayarSum) != 0) return false
		if (sisaSum.compareTo(other.sisaSum) != 0) return false
		if (ppnRate.compareTo(other.ppnRate) != 0) return false
		if (inputTipePpn != other.inputTipePpn) return false
		if (historyDateFilter != other.historyDateFilter) return false
		if (historyDateOptions != other.historyDateOptions) return false
		if (historyStartDate != other.historyStartDate) return false
		if (historyEndDate != other.historyEndDate) return false
		if (tampilkanYangDihapus != other.tampilkanYangDihapus) return false
		if (pendingAddBarangKode != other.pendingAddBarangKode) return false
		if (showBarcodeAfterSave != other.showBarcodeAfterSave) return false
		if (lastSavedItems != other.lastSavedItems) return false
		if (isOcrScanning != other.isOcrScanning) return false
		if (ocrItems != other.ocrItems) return false
		// The OCR key, model and endpoint strings take part in equality, so editing any OCR
		// setting alone makes the state differ.
		if (ocrApiKey != other.ocrApiKey) return false
		if (ocrModel != other.ocrModel) return false
		if (ocrProviders != other.ocrProviders) return false
		if (ocrBaseUrl != other.ocrBaseUrl) return false
		if (showOcrPicker != other.showOcrPicker) return false
		if (showExcelImportPicker != other.showExcelImportPicker) return false
		if (showUnitImportPicker != other.showUnitImportPicker) return false
		if (showUnitImportChoice != other.showUnitImportChoice) return false
		if (showUnitImportPreview != other.showUnitImportPreview) return false
		if (textileImportData != other.textileImportData) return false
		if (templateExportedPath != other.templateExportedPath) return false
		if (textileUnits != other.textileUnits) return false
		if (barcodeTerpakai != other.barcodeTerpakai) return false
		if (showBarcodeTerpakai != other.showBarcodeTerpakai) return false
		if (ocrUnmatchedKodes != other.ocrUnmatchedKodes) return false
		// OCR codes are keyed by cart index, so this map compares equal only when the same
		// positions carry the same codes.
		if (ocrKodeByCartIndex != other.ocrKodeByCartIndex) return false
		if (showOcrAddBarang != other.showOcrAddBarang) return false
		if (ocrAddBarangIndex != other.ocrAddBarangIndex) return false
		if (ocrAddBarangNama != other.ocrAddBarangNama) return false
		if (ocrAddBarangBarcode != other.ocrAddBarangBarcode) return false
		// Only the non-null OCR amounts use compareTo. The nullable preview numbers below use
		// equals instead.
		if (ocrAddBarangHpp.compareTo(other.ocrAddBarangHpp) != 0) return false
		if (ocrAddBarangSatuan != other.ocrAddBarangSatuan) return false
		if (ocrAddBarangQty.compareTo(other.ocrAddBarangQty) != 0) return false
		if (showOcrPreview != other.showOcrPreview) return false
		if (ocrBelumCocok != other.ocrBelumCocok) return false
		if (ocrPreviewNoNota != other.ocrPreviewNoNota) return false
		if (ocrPreviewSupplierOcr != other.ocrPreviewSupplierOcr) return false
		if (ocrPreviewBrand != other.ocrPreviewBrand) return false
		if (ocrPreviewNoDo != other.ocrPreviewNoDo) return false
		if (ocrPreviewPpnRate != other.ocrPreviewPpnRate) return false
		if (ocrPreviewPpnAmount != other.ocrPreviewPpnAmount) return false
		// ocrPreviewDpp is a Double? and goes through boxed equals. That treats null as equal only
		// to null, and it also matches NaN with NaN and tells 0.0 from -0.0, so it agrees with the
		// compareTo rule above.
		if (ocrPreviewDpp != other.ocrPreviewDpp) return false
		if (ocrSupplierUsulNama != other.ocrSupplierUsulNama) return false
		if (ocrSupplierUsulKode != other.ocrSupplierUsulKode) return false
		if (ocrPreviewTotalTercetak != other.ocrPreviewTotalTercetak) return false
		if (ocrPreviewSelisih != other.ocrPreviewSelisih) return false

		// This is reached only when every listed field matches. A property that is not listed
		// above cannot make two states unequal.
		return true
	}

}
