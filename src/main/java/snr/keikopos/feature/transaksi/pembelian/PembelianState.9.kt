package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.db.entities.TempTransaksiEntity
import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.SupplierModel

data class PembelianState(
    // === UI Mode & Loading ===
    val showList: Boolean = false,
    val isSaving: Boolean = false,
    val isMenyiapkanSimpan: Boolean = false,
    val isLoading: Boolean = false,
    val isHistoryLoading: Boolean = false,
    val isCardPayment: Boolean = false,

    // === Header & Flow ===
    val historyResult: PagedResultModel<BeliHeadModel>? = null,
    val searchTerm: String = "",
    val currentPage: Int = 1,

    val historyPageSize: Int = 10,

    val beliHead: BeliHeadModel = BeliHeadModel(),
    val cartItems: List<BeliDetailModel> = emptyList(),

// [MULTI-SATUAN] Per-index units
    val cartUnits: Map<Int, List<BarangUnitEntity>> = emptyMap(),
    val expandedCartIndex: Int = -1,
    val unitInputBarcode: String = "",
    val unitInputNama: String = "",
    val unitInputHargaJual: String = "",
    val unitInputQty: String = "",
    val unitFocusBarcodeTrigger: Int = 0,

    // [Field Suplier]
    val listSupplier: List<SupplierModel> = emptyList(),

    val listLokasi: List<LokasiModel> = emptyList(),
    val selectedLokasi: String = "GUDANG",

    val inputKodeBrg: String = "",

    val inputNoDo: String = "",
    val noTrxAsal: String = "", // ID transaksi asal

    val inputTanggal: String = "",

    val inputKodeProduksi: String = "",

    val inputBiayaPerolehan: Double = 0.0,
    val inputBiayaPerolehanHutang: Double = 0.0,
    val inputTipeBiayaPerolehan: String = "TUNAI",
    // State Expedisi
    val selectedExpedisiId: String? = null,


    val metodeBayar: String? = null,
    val noBG: String? = null,
    val tglBG: String? = null,
    val jatuhTempoBG: String? = null,
    val bankBG: String? = null,
    val availableUangMuka: List<snr.keikopos.db.entities.UangMukaSupplierEntity> = emptyList(),
    val selectedUangMukaIds: Set<String> = emptySet(),
    val listExpedisi: List<ExpedisiEntity> = emptyList(),
    val showFindExpedisiModal: Boolean = false,
    val searchExpedisi: String = "",
    val showInputExpedisiBaru: Boolean = false,
    val inputNamaExpedisiBaru: String = "",
    val inputAlamatExpedisiBaru: String = "",
    val inputTeleponExpedisiBaru: String = "",

    // === Form Input Barang (Atas) ===
    val inputQty: Double = 0.0,
    val inputHPP: Double = 0.0,

    val inputDisc1Persen: Double = 0.0,
    val inputDisc2Persen: Double = 0.0,

    // === BATCH & EXPIRED ===
    val showBatchDialog: Boolean = false,
    val batchDialogIndex: Int = -1,
    val batchDialogNoBatch: String = "",
    val batchDialogTglExpired: String = "",

    // List Batch tersedia untuk dipilih
    val batchDialogAvailable: List<BatchStockEntity> = emptyList(),
    // === Data Barang Terpilih & Multi Price ===
    val selectedBarang: BarangModel? = null,
    // List saran harga
    val listMultiPrice: List<BarangMultiPriceModel> = emptyList(),
    val konversi: Double = 1.0,

    val satuan2: String? = null,

    // === Messaging & Feedback ===
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.SUCCESS,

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

    val newHargaCustomerMap: Map<String, Double> = emptyMap(),
    val initialHPP: Double = 0.0,

    val hargaMultiSaran: List<BarangMultiPriceModel> = emptyList(),


    // === State Edit Item ===
    val isEditItemVisible: Boolean = false,
    val editItemIndex: Int = -1,
    val editQtyInput: String = "",
    val editHPPInput: String = "",
    val editDisc1Input: String = "",
    val editDisc2Input: String = "",
    val editSatuanInput: String = "", // Input satuan saat edit item
    val editLokasiInput: String = "",
    val showVarianSelector: Boolean = false,
    val varianOptions: List<BarangVarianEntity> = emptyList(),

    val selectedVarianId: String? = null,
    val selectedVarianLabel: String = "",
    // Toggle untuk modal bottom sheet pilih satuan
    val showUnitSheet: Boolean = false,

    val authState: AuthState = AuthState.CHECKING,

    // Log pengubahan data yang akan disinkronkan saat simpan
    val pendingBarangUpdates: List<BarangModel> = emptyList(),
    val pendingBarangMultiPriceUpdates: List<BarangMultiPriceModel> = emptyList(),
    val pendingBarangHargaCustomerUpdates: List<snr.keikopos.db.entities.BarangHargaCustomerEntity> = emptyList(),
    val inputJatuhTempoDays: Int = 0,
    val inputJatuhTempo: String = "",

    val totalSum: Double = 0.0,
    val bayarSum: Double = 0.0,
    val sisaSum: Double = 0.0,
    val ppnRate: Double = 0.0,
    val inputTipePpn: String = "Eksklusif",

    val historyDateFilter: String = "Bulan Ini",
    val historyDateOptions: List<String> = listOf("Hari Ini", "Minggu Ini", "Bulan Ini", "Tahun Ini", "Semua Waktu", "Kustom"),
    val historyStartDate: String = "",
    val historyEndDate: String = "",
    val tampilkanYangDihapus: Boolean = false,

    val pendingAddBarangKode: String? = null,

    val showBarcodeAfterSave: Boolean = false,
    val lastSavedItems: List<BeliDetailModel> = emptyList(),

    // [OCR] State proses scan
    val isOcrScanning: Boolean = false,
    val ocrItems: List<OcrItemResult> = emptyList(),
    val ocrApiKey: String = "",
    val ocrModel: String = "",
    val ocrProviders: List<String> = listOf("gemini", "openai", "groq", "openrouter", "custom"),
    val ocrBaseUrl: String = "",
    val showOcrPicker: Boolean = false,
    // [EXCEL IMPORT] State import Excel
    val showExcelImportPicker: Boolean = false,
    // [TEXTILE] State import size run
    val showUnitImportPicker: Boolean = false,
    val showUnitImportChoice: Boolean = false,
    val showUnitImportPreview: Boolean = false,
    val textileImportData: UnitImportData? = null,
    val templateExportedPath: String? = null,
    val textileUnits: List<BarangUnitEntity> = emptyList(),

    // [TEXTILE] State peringatan barcode sudah pernah dipakai
    val barcodeTerpakai: List<BarcodeTerpakai> = emptyList(),
    val showBarcodeTerpakai: Boolean = false,

    // [OCR DB] State hasil matching
    val ocrUnmatchedKodes: Set<String> = emptySet(),
    val ocrKodeByCartIndex: Map<Int, String> = emptyMap(),
    val showOcrAddBarang: Boolean = false,
    val ocrAddBarangIndex: Int = 0,
    val ocrAddBarangNama: String = "",
    val ocrAddBarangBarcode: String = "",
    val ocrAddBarangHpp: Double = 0.0,
    val ocrAddBarangSatuan: String = "PCS",
    // [OCR QTY] Qty sesuai nota
    val ocrAddBarangQty: Double = 0.0,
    // [OCR REVIEW] Layar review item OCR sebelum masuk keranjang
    val showOcrPreview: Boolean = false,
    val ocrBelumCocok: List<OcrItemResult> = emptyList(),
    // [OCR INFO NOTA] Metadata faktur
    val ocrPreviewNoNota: String? = null,
    val ocrPreviewSupplierOcr: String? = null,
    val ocrPreviewBrand: String? = null,
    val ocrPreviewNoDo: String? = null,
    val ocrPreviewPpnRate: Double? = null,
    val ocrPreviewPpnAmount: Double? = null,
    val ocrPreviewDpp: Double? = null,
    // [OCR SUPPLIER USUL] Supplier dari nota
    val ocrSupplierUsulNama: String? = null,
    // [OCR SUPPLIER USUL] Hasil cocok/tambah supplier
    val ocrSupplierUsulKode: String? = null,
    // [OCR SELISIH] Total + PPN tercetak
    val ocrPreviewTotalTercetak: Double? = null,
    val ocrPreviewSelisih: Double? = null,
)
