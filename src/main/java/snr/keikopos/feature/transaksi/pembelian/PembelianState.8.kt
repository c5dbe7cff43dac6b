package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.db.entities.BarangHargaCustomerEntity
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

data class PembelianState(
    // ── UI ────────────────────────────────────────────────────────────────────
    val showList: Boolean = true,
    val isSaving: Boolean = false,
    val isMenyiapkanSimpan: Boolean = false,
    val isLoading: Boolean = false,
    val isHistoryLoading: Boolean = false,
    val isCardPayment: Boolean = false,
    val historyResult: PagedResultModel<BeliHeadModel>? = null,
    val searchTerm: String = "",
    val currentPage: Int = 1,
    val historyPageSize: Int = 20,

    // ── Form ──────────────────────────────────────────────────────────────────
    val beliHead: BeliHeadModel = BeliHeadModel(),
    val cartItems: List<BeliDetailModel> = emptyList(),
    // Unit per cart index
    val cartUnits: Map<Int, List<BarangUnitEntity>> = emptyMap(),
    val expandedCartIndex: Int = -1,
    // Panel tambah unit: barcode yang sedang di-input
    val unitInputBarcode: String = "",
    val unitInputNama: String = "",
    val unitInputHargaJual: String = "",
    val unitInputQty: String = "",
    val unitFocusBarcodeTrigger: Int = 0,
    val listSupplier: List<SupplierModel> = emptyList(),
    val listLokasi: List<LokasiModel> = emptyList(),
    val selectedLokasi: String = "",
    val inputKodeBrg: String = "",
    val inputNoDo: String = "",
    val noTrxAsal: String = "",
    val inputTanggal: String = "",
    val inputKodeProduksi: String = "",
    val inputBiayaPerolehan: Double = 0.0,
    val inputBiayaPerolehanHutang: Double = 0.0,
    val inputTipeBiayaPerolehan: String = "FINAL", // FINAL (langsung) atau HUTANG (expand sebagai item baris)
    val selectedExpedisiId: String? = null,
    val metodeBayar: String? = null,   // "TUNAI" | "TRANSFER" | null
    val noBG: String? = null,
    val tglBG: String? = null,
    val jatuhTempoBG: String? = null,
    val bankBG: String? = null,
    val availableUangMuka: List<UangMukaSupplierEntity> = emptyList(),
    val selectedUangMukaIds: Set<String> = emptySet(),

    // ── Expedisi Picker ───────────────────────────────────────────────────────
    val listExpedisi: List<ExpedisiEntity> = emptyList(),
    val showFindExpedisiModal: Boolean = false,
    val searchExpedisi: String = "",
    val showInputExpedisiBaru: Boolean = false,
    val inputNamaExpedisiBaru: String = "",
    val inputAlamatExpedisiBaru: String = "",
    val inputTeleponExpedisiBaru: String = "",

    val inputQty: Double = 0.0,
    val inputHPP: Double = 0.0,
    val inputDisc1Persen: Double = 0.0,
    val inputDisc2Persen: Double = 0.0,

    // ── Batch Picker ──────────────────────────────────────────────────────────
    val showBatchDialog: Boolean = false,
    val batchDialogIndex: Int = -1,
    val batchDialogNoBatch: String = "",
    val batchDialogTglExpired: String = "",
    // Batch yang sudah ada untuk barang + lokasi terpilih
    val batchDialogAvailable: List<BatchStockEntity> = emptyList(),

    val selectedBarang: BarangModel? = null,
    val listMultiPrice: List<BarangMultiPriceModel> = emptyList(),
    val konversi: Double = 1.0,
    val satuan2: String? = null,

    // ── Messages & Modals ─────────────────────────────────────────────────────
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.INFO,
    val showDetailModal: Boolean = false,
    val selectedDetail: BeliHeadModel? = null,
    val listDetailItems: List<BeliDetailModel> = emptyList(),
    val historyDetails: Map<String, List<BeliDetailModel>> = emptyMap(),
    val isSupplierInfoExpanded: Boolean = false,
    val isExtraInfoExpanded: Boolean = true,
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

    // ── Edit Item ─────────────────────────────────────────────────────────────
    val isEditItemVisible: Boolean = false,
    val editItemIndex: Int = -1,
    val editQtyInput: String = "",
    val editHPPInput: String = "",
    val editDisc1Input: String = "",
    val editDisc2Input: String = "",
    val editSatuanInput: String = "",
    val editLokasiInput: String = "",

    // ── Varian Selector (manual) ─────────────────────────────────────────────
    val showVarianSelector: Boolean = false,
    val varianOptions: List<BarangVarianEntity> = emptyList(),
    val selectedVarianId: String? = null,
    val selectedVarianLabel: String = "",

    // ── Unit Action Modal (text input) ────────────────────────────────────────
    val showUnitSheet: Boolean = false,

    val authState: AuthState = AuthState(),

    val pendingBarangUpdates: List<BarangModel> = emptyList(),
    val pendingBarangMultiPriceUpdates: List<BarangMultiPriceModel> = emptyList(),
    val pendingBarangHargaCustomerUpdates: List<BarangHargaCustomerEntity> = emptyList(),
    val inputJatuhTempoDays: Int = 0,
    val inputJatuhTempo: String = "",

    // ── Totals ────────────────────────────────────────────────────────────────
    val totalSum: Double = 0.0,
    val bayarSum: Double = 0.0,
    val sisaSum: Double = 0.0,
    val ppnRate: Double = 0.0,
    val inputTipePpn: String = "EKSKLUSIF",   // "EKSKLUSIF" | "INKLUSIF" | "TANPA PPN"

    // ── Riwayat ───────────────────────────────────────────────────────────────
    val historyDateFilter: String = "Hari Ini",
    val historyDateOptions: List<String> = emptyList(),
    val historyStartDate: String = "",   // "yyyy-MM-dd"
    val historyEndDate: String = "",     // "yyyy-MM-dd"
    val tampilkanYangDihapus: Boolean   = false,   // toggle pencarian transaksi terhapus
    val pendingAddBarangKode: String = "",       // kode yang di-scan saat belum ada masternya
    val showBarcodeAfterSave: Boolean = false,
    val lastSavedItems: List<BeliDetailModel> = emptyList(),

    // ── OCR ───────────────────────────────────────────────────────────────────
    val isOcrScanning: Boolean = false,
    val ocrItems: List<OcrItemResult> = emptyList(),
    val ocrApiKey: String = "",
    val ocrModel: String = "",
    val ocrProviders: List<String> = emptyList(),
    val ocrBaseUrl: String = "",
    val showOcrPicker: Boolean = false,
    // ── Excel Import ──────────────────────────────────────────────────────────
    val showExcelImportPicker: Boolean = false,
    // ── Import/Export Unit ────────────────────────────────────────────────────
    val showUnitImportPicker: Boolean  = false,
    // ── Import Unit Tekstil ───────────────────────────────────────────────────
    val showUnitImportChoice: Boolean   = false,  // A: pilih bundle / 1 baris
    val showUnitImportPreview: Boolean  = false,  // B: review & konfirmasi
    val textileImportData: UnitImportData? = null,
    val templateExportedPath: String    = "",

    val textileUnits: List<BarangUnitEntity> = emptyList(),

    // Barcode yang sudah terpakai
    val barcodeTerpakai: List<BarcodeTerpakai> = emptyList(),

    val showBarcodeTerpakai: Boolean = false,

    // ── OCR Match Form ────────────────────────────────────────────────────────
    // Daftar kode barang dari master yang belum match dengan OCR
    val ocrUnmatchedKodes: Set<String> = emptySet(),
    // index baris cart → kode master yang dipilih user
    val ocrKodeByCartIndex: Map<Int, String> = emptyMap(),

    // Dialog tambah barang baru langsung dari OCR
    val showOcrAddBarang: Boolean     = false,
    val ocrAddBarangIndex: Int        = -1,  // index di ocrItems yang sedang diproses
    val ocrAddBarangNama: String      = "",
    val ocrAddBarangBarcode: String   = "",
    val ocrAddBarangHpp: Double       = 0.0,
    val ocrAddBarangSatuan: String    = "Pcs",
    val ocrAddBarangQty: Double       = 1.0,

    // Field auto-fill dari OCR + UI flag untuk menampilkan invoice preview
    val showOcrPreview: Boolean = false,
    val ocrBelumCocok: List<OcrItemResult> = emptyList(),
    val ocrPreviewNoNota: String  = "",
    val ocrPreviewSupplierOcr: String        = "",
    val ocrPreviewBrand: String              = "",
    val ocrPreviewNoDo: String               = "",
    val ocrPreviewPpnRate: Double?           = null,  // persen, null = tidak ada PPN
    val ocrPreviewPpnAmount: Double?         = null,  // rupiah nominal PPN dari invoice
    val ocrPreviewDpp: Double?               = null,  // Dasar Pengenaan Pajak dari invoice
    val ocrSupplierUsulNama: String = "",   // nama supplier dari OCR yang tidak cocok
    val ocrSupplierUsulKode: String = "",   // kode usulan (dipreview ke user)
    val ocrPreviewTotalTercetak: Double?  = null,   // Grand Total yang tercetak di nota
    val ocrPreviewSelisih: Double?        = null,   // Selisih PPN (Grand Total - Total - PPN)
)
