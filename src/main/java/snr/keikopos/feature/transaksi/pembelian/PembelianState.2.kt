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

// State holder for the purchase screen.
data class PembelianState(
    // ── UI & Global ────────────────────────────────────────────────────────

    val showList: Boolean,
    val isSaving: Boolean,
    val isMenyiapkanSimpan: Boolean,
    val isLoading: Boolean,
    val isHistoryLoading: Boolean,
    val isCardPayment: Boolean,
    val historyResult: PagedResultModel<BeliHeadModel>?,
    val searchTerm: String,
    val currentPage: Int,
    val historyPageSize: Int,

    // ── Form Pembelian ─────────────────────────────────────────────────────

    val beliHead: BeliHeadModel,
    val cartItems: List<BeliDetailModel>,
    val cartUnits: Map<Int, List<BarangUnitEntity>>,
    val expandedCartIndex: Int,
    val unitInputBarcode: String,
    val unitInputNama: String,
    val unitInputHargaJual: String,
    val unitInputQty: String,
    val unitFocusBarcodeTrigger: Int,   // Increment untuk re-focus barcode field
    val listSupplier: List<SupplierModel>,
    val listLokasi: List<LokasiModel>,
    val selectedLokasi: String,
    val inputKodeBrg: String,
    val inputNoDo: String,
    val noTrxAsal: String,
    val inputTanggal: String,
    val inputKodeProduksi: String,
    val inputBiayaPerolehan: Double,
    val inputBiayaPerolehanHutang: Double,
    val inputTipeBiayaPerolehan: String,
    val selectedExpedisiId: String?,
    val metodeBayar: String?,

    // Giro (Bilyet Giro) metadata
    val noBG: String?,
    val tglBG: String?,
    val jatuhTempoBG: String?,
    val bankBG: String?,

    // Uang muka / DP
    val availableUangMuka: List<UangMukaSupplierEntity>,
    val selectedUangMukaIds: Set<String>,

    val listExpedisi: List<ExpedisiEntity>,
    val showFindExpedisiModal: Boolean,
    val searchExpedisi: String,
    val showInputExpedisiBaru: Boolean,
    val inputNamaExpedisiBaru: String,
    val inputAlamatExpedisiBaru: String,
    val inputTeleponExpedisiBaru: String,
    val inputQty: Double,
    val inputHPP: Double,
    val inputDisc1Persen: Double,
    val inputDisc2Persen: Double,
    val showBatchDialog: Boolean,
    val batchDialogIndex: Int,
    val batchDialogNoBatch: String,
    val batchDialogTglExpired: String,
    val batchDialogAvailable: List<BatchStockEntity>,
    val selectedBarang: BarangModel?,
    val listMultiPrice: List<BarangMultiPriceModel>,
    val konversi: Double,
    val satuan2: String?,
    val toastMessage: String?,
    val toastLevel: ToastLevel,

    // ── Detail Modal ───────────────────────────────────────────────────────

    val showDetailModal: Boolean,
    val selectedDetail: BeliHeadModel?,
    val listDetailItems: List<BeliDetailModel>,
    val historyDetails: Map<String, List<BeliDetailModel>>,
    val isSupplierInfoExpanded: Boolean,
    val isExtraInfoExpanded: Boolean,
    val showFindBarangModal: Boolean,
    val showFindSupplierModal: Boolean,
    val showAddBarangModal: Boolean,
    val showEditBarangMaster: Boolean,
    val showDeleteModal: Boolean,
    val itemToDelete: BeliHeadModel?,
    val showCancelModal: Boolean,
    val tempSnapshot: TempTransaksiEntity?,
    val showPriceUpdateModal: Boolean,
    val saranHargaKode: String?,
    val saranHargaNama: String?,
    val saranHargaHpp: Double,
    val focusRequesterTarget: FocusTarget?,
    val newHargaJual: Double,
    val newHargaCustomerMap: Map<String, Double>,
    val initialHPP: Double,
    val hargaMultiSaran: List<BarangMultiPriceModel>,

    // Edit Item di Cart
    val isEditItemVisible: Boolean,
    val editItemIndex: Int,
    val editQtyInput: String,
    val editHPPInput: String,
    val editDisc1Input: String,
    val editDisc2Input: String,
    val editSatuanInput: String,
    val editLokasiInput: String,
    val showVarianSelector: Boolean,
    val varianOptions: List<BarangVarianEntity>,
    val selectedVarianId: String?,
    val selectedVarianLabel: String,

    // Sheet untuk unit barang saat input
    val showUnitSheet: Boolean,

    val authState: AuthState,

    // ── Pending Updates ────────────────────────────────────────────────────

    val pendingBarangUpdates: List<BarangModel>,
    val pendingBarangMultiPriceUpdates: List<BarangMultiPriceModel>,
    val pendingBarangHargaCustomerUpdates: List<BarangHargaCustomerEntity>,

    // ── Plafon & Tempo ─────────────────────────────────────────────────────

    val inputJatuhTempoDays: Int,
    val inputJatuhTempo: String,
    val totalSum: Double,
    val bayarSum: Double,
    val sisaSum: Double,
    val ppnRate: Double,
    val inputTipePpn: String,

    // ── History Filter ─────────────────────────────────────────────────────

    val historyDateFilter: String,
    val historyDateOptions: List<String>,
    val historyStartDate: String,
    val historyEndDate: String,
    val tampilkanYangDihapus: Boolean,

    // ── Pasca-Simpan ───────────────────────────────────────────────────────

    /**
     * Kode item yang baru ditambahkan ke master via "Add Barang".
     */
    val pendingAddBarangKode: String?,

    /**
     * True jika setelah simpan perlu ditampilkan dialog konfirmasi cetak barcode.
     */
    val showBarcodeAfterSave: Boolean,

    /**
     * Item barang yang disimpan di transaksi terakhir.
     */
    val lastSavedItems: List<BeliDetailModel>,

    // ── OCR Foto Nota ────────────────────────────────────────────────────
    val isOcrScanning: Boolean,
    val ocrItems: List<OcrItemResult>,
    val ocrApiKey: String,
    val ocrModel: String,
    val ocrProviders: List<String>,
    val ocrBaseUrl: String,
    val showOcrPicker: Boolean,

    // ── Excel: Import / Export ─────────────────────────────────────────────
    val showExcelImportPicker: Boolean,  // picker file Excel untuk cart

    // ── Unit / Barcode Tekstil ────────────────────────────────────────────
    val showUnitImportPicker: Boolean,   // picker file Excel untuk import unit tekstil
    val showUnitImportChoice: Boolean,   // dialog pilih import file vs scan PDF OCR
    val showUnitImportPreview: Boolean,  // preview sebelum konfirmasi
    val textileImportData: UnitImportData?,
    val templateExportedPath: String?,   // path file yang baru di-export
    val textileUnits: List<BarangUnitEntity>,   // daftar unit dari nota yang sedang diedit
    val barcodeTerpakai: List<BarcodeTerpakai>,   // hasil cek barcode vs DB
    val showBarcodeTerpakai: Boolean,   // tampilkan dialog peringatan barcode dipakai
    val ocrUnmatchedKodes: Set<String>, // kode barang yang belum cocok
    val ocrKodeByCartIndex: Map<Int, String>, // cartIndex → kodeBrg hasil cocok
    val showOcrAddBarang: Boolean,
    val ocrAddBarangIndex: Int,
    val ocrAddBarangNama: String,
    val ocrAddBarangBarcode: String,
    val ocrAddBarangHpp: Double,
    val ocrAddBarangSatuan: String,   // satuan dari OCR
    val ocrAddBarangQty: Double,

    // ── OCR Preview sebelum checklist ────────────────────────────────────
    val showOcrPreview: Boolean,
    val ocrBelumCocok: List<OcrItemResult>,
    val ocrPreviewNoNota: String?,
    val ocrPreviewSupplierOcr: String?,    // nama supplier dari nota (untuk display/referensi)
    val ocrPreviewBrand: String?,
    val ocrPreviewNoDo: String?,
    val ocrPreviewPpnRate: Double?,        // tarif PPN dari nota
    val ocrPreviewPpnAmount: Double?,      // nominal PPN dari nota
    val ocrPreviewDpp: Double?,            // DPP dari nota
    val ocrSupplierUsulNama: String?,      // nama supplier usulan hasil match
    val ocrSupplierUsulKode: String?,      // kode supplier usulan hasil match
    val ocrPreviewTotalTercetak: Double?,  // total tercetak dari nota
    val ocrPreviewSelisih: Double?,        // selisih total tercetak terhadap subtotal OCR
)
