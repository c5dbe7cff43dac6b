package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.db.entities.BarangHargaCustomerEntity
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.db.entities.TempTransaksiEntity
import snr.keikopos.db.entities.UangMukaSupplierEntity
import snr.keikopos.feature.shared.AuthState
import snr.keikopos.feature.transaksi.pembelian.ocr.OcrItemResult
import snr.keikopos.feature.transaksi.pembelian.unit.BarcodeTerpakai
import snr.keikopos.feature.transaksi.pembelian.unit.UnitImportData
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.SupplierModel

// State properties for the purchase screen (lists, inputs, modals, OCR and import data),
// and the nested FocusTarget enum.
data class PembelianState(
    val showList: Boolean = true,
    val isSaving: Boolean = false,
    val isMenyiapkanSimpan: Boolean = false,

    val isLoading: Boolean = false,

    val isHistoryLoading: Boolean = false,
    val isCardPayment: Boolean = false,
    val historyResult: PagedResultModel<BeliHeadModel>? = null,

    val searchTerm: String = "",
    val currentPage: Int = 1,
    val historyPageSize: Int = 10,

    val beliHead: BeliHeadModel = BeliHeadModel(),
    val cartItems: List<BeliDetailModel> = emptyList(),
    val cartUnits: Map<Int, List<BarangUnitEntity>> = emptyMap(),
    val expandedCartIndex: Int = -1,

    val unitInputBarcode: String = "",
    val unitInputNama: String = "",
    val unitInputHargaJual: String = "",
    val unitInputQty: String = "1",
    val unitFocusBarcodeTrigger: Int = 0,

    val listSupplier: List<SupplierModel> = emptyList(),
    val listLokasi: List<LokasiModel> = emptyList(),
    val selectedLokasi: String = "Gudang 1",

    val inputKodeBrg: String = "",
    val inputNoDo: String = "",
    val noTrxAsal: String = "",
    val inputTanggal: String = "",

    val inputKodeProduksi: String = "",

    val inputBiayaPerolehan: Double = 0.0,
    val inputBiayaPerolehanHutang: Double = 0.0,
    val inputTipeBiayaPerolehan: String = "Tambah ke tagihan",

    val selectedExpedisiId: String? = null,
    val metodeBayar: String? = "Tunai",
    val noBG: String? = null,
    val tglBG: String? = null,
    val jatuhTempoBG: String? = null,
    val bankBG: String? = null,

    val availableUangMuka: List<UangMukaSupplierEntity> = emptyList(),
    val selectedUangMukaIds: Set<String> = emptySet(),

    val listExpedisi: List<ExpedisiEntity> = emptyList(),
    val showFindExpedisiModal: Boolean = false,
    val searchExpedisi: String = "",
    val showInputExpedisiBaru: Boolean = false,
    val inputNamaExpedisiBaru: String = "",
    val inputAlamatExpedisiBaru: String = "",
    val inputTeleponExpedisiBaru: String = "",

    val inputQty: Double = 1.0,
    val inputHPP: Double = 0.0,
    val inputDisc1Persen: Double = 0.0,
    val inputDisc2Persen: Double = 0.0,

    val showBatchDialog: Boolean = false,
    val batchDialogIndex: Int = -1,
    val batchDialogNoBatch: String = "",
    val batchDialogTglExpired: String = "",
    val batchDialogAvailable: List<BatchStockEntity> = emptyList(),

    val selectedBarang: BarangModel? = null,
    val listMultiPrice: List<BarangMultiPriceModel> = emptyList(),
    val konversi: Double = 1.0,
    val satuan2: String? = null,

    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.INFO,

    val showDetailModal: Boolean = false,
    val selectedDetail: BeliHeadModel? = null,
    val listDetailItems: List<BeliDetailModel> = emptyList(),
    val historyDetails: Map<String, List<BeliDetailModel>> = emptyMap(),
    val isSupplierInfoExpanded: Boolean = false,
    val isExtraInfoExpanded: Boolean = false,

    val showFindBarangModal: Boolean = false,
    val showFindSupplierModal: Boolean = false,

    val showAddBarangModal: Boolean = false,
    val showEditBarangMaster: Boolean = false,

    val showDeleteModal: Boolean = false,
    val itemToDelete: BeliHeadModel? = null,

    val showCancelModal: Boolean = false,
    val tempSnapshot: TempTransaksiEntity? = null,

    val showPriceUpdateModal: Boolean = false,
    val saranHargaKode: String? = null,
    val saranHargaNama: String? = null,
    val saranHargaHpp: Double = 0.0,

    val focusRequesterTarget: FocusTarget? = null,

    val newHargaJual: Double = 0.0,
    // Harga jual baru per customer
    val newHargaCustomerMap: Map<String, Double> = emptyMap(),
    // HPP sebelum update
    val initialHPP: Double = 0.0,
    // Saran harga multi-price
    val hargaMultiSaran: List<BarangMultiPriceModel> = emptyList(),

    val isEditItemVisible: Boolean = false,
    val editItemIndex: Int = -1,
    val editQtyInput: String = "",
    val editHPPInput: String = "",
    val editDisc1Input: String = "",
    val editDisc2Input: String = "",
    val editSatuanInput: String = "",
    val editLokasiInput: String = "",

    val showVarianSelector: Boolean = false,
    val varianOptions: List<BarangVarianEntity> = emptyList(),
    val selectedVarianId: String? = null,
    val selectedVarianLabel: String = "",

    // Sheet input unit (textile)
    val showUnitSheet: Boolean = false,

    val authState: AuthState = AuthState(),

    val pendingBarangUpdates: List<BarangModel> = emptyList(),
    val pendingBarangMultiPriceUpdates: List<BarangMultiPriceModel> = emptyList(),
    // Update harga customer yang tertunda
    val pendingBarangHargaCustomerUpdates: List<BarangHargaCustomerEntity> = emptyList(),

    val inputJatuhTempoDays: Int = 0,
    val inputJatuhTempo: String = "",

    val totalSum: Double = 0.0,
    val bayarSum: Double = 0.0,
    val sisaSum: Double = 0.0,

    val ppnRate: Double = 11.0,
    val inputTipePpn: String = "Exclude",

    val historyDateFilter: String = "Hari ini",
    val historyDateOptions: List<String> = listOf("Hari ini", "Minggu ini", "Bulan ini", "Tahun ini", "Custom"),
    val historyStartDate: String = "",
    val historyEndDate: String = "",
    val tampilkanYangDihapus: Boolean = false,

    val pendingAddBarangKode: String? = null,

    val showBarcodeAfterSave: Boolean = false,
    val lastSavedItems: List<BeliDetailModel> = emptyList(),

    val isOcrScanning: Boolean = false,
    val ocrItems: List<OcrItemResult> = emptyList(),
    val ocrApiKey: String = "",
    val ocrModel: String = "",
    val ocrProviders: List<String> = emptyList(),
    val ocrBaseUrl: String = "",
    val showOcrPicker: Boolean = false,

    val showExcelImportPicker: Boolean = false,

    // Import template unit textile
    val showUnitImportPicker: Boolean = false,
    val showUnitImportChoice: Boolean = false,
    val showUnitImportPreview: Boolean = false,
    val textileImportData: UnitImportData? = null,
    val templateExportedPath: String? = null,

    // Unit textile, barcode yang sudah terpakai, dan pelacakan OCR
    val textileUnits: List<BarangUnitEntity> = emptyList(),
    val barcodeTerpakai: List<BarcodeTerpakai> = emptyList(),
    val showBarcodeTerpakai: Boolean = false,
    val ocrUnmatchedKodes: Set<String> = emptySet(),
    val ocrKodeByCartIndex: Map<Int, String> = emptyMap(),
    val showOcrAddBarang: Boolean = false,
    val ocrAddBarangIndex: Int = -1,
    val ocrAddBarangNama: String = "",
    val ocrAddBarangBarcode: String = "",
    val ocrAddBarangHpp: Double = 0.0,
    val ocrAddBarangSatuan: String = "",
    val ocrAddBarangQty: Double = 0.0,
    val showOcrPreview: Boolean = false,
    val ocrBelumCocok: List<OcrItemResult> = emptyList(),
    val ocrPreviewNoNota: String? = null,
    val ocrPreviewSupplierOcr: String? = null,
    val ocrPreviewBrand: String? = null,
    val ocrPreviewNoDo: String? = null,
    val ocrPreviewPpnRate: Double? = null,
    val ocrPreviewPpnAmount: Double? = null,
    val ocrPreviewDpp: Double? = null,
    val ocrSupplierUsulNama: String? = null,
    val ocrSupplierUsulKode: String? = null,
    val ocrPreviewTotalTercetak: Double? = null,
    val ocrPreviewSelisih: Double? = null,
) {
    // Names the input a screen can be asked to focus next, held in focusRequesterTarget. That
    // field is nullable and defaults to null, so both null and None can mean "no focus request";
    // code reading it should treat the two alike unless it deliberately tells them apart. Adding a
    // constant here does not make any field focusable by itself, because whatever consumes
    // focusRequesterTarget must also handle the new value.
    enum class FocusTarget { None, Barcode, Qty, HPP, Disc1, Disc2, DiscAkhir, Tunai, NonTunai, HargaJual, JatuhTempo, Satuan }

}
