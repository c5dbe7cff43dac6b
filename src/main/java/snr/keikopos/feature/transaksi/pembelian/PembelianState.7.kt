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

data class PembelianState(
    val showList: Boolean = false, // Visibility toggle for List invoices

    val isSaving: Boolean = false,

    val isMenyiapkanSimpan: Boolean = false,

    val isLoading: Boolean = false,

    // --- HISTORY PAGINATION ---
    val isHistoryLoading: Boolean = false,

    val isCardPayment: Boolean = false,

    val historyResult: PagedResultModel<BeliHeadModel>? = null,
    val searchTerm: String = "",

    val currentPage: Int = 1, // Tracking halaman saat ini

    val historyPageSize: Int = 20,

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

    val selectedLokasi: String = "", // Lokasi item yang aktif

    val inputKodeBrg: String = "",
    val inputNoDo: String = "",
    val noTrxAsal: String = "",
    val inputTanggal: String = "",
    val inputKodeProduksi: String = "",
    val inputBiayaPerolehan: Double = 0.0,
    val inputBiayaPerolehanHutang: Double = 0.0,
    val inputTipeBiayaPerolehan: String = "",

    val selectedExpedisiId: String? = null,

    val metodeBayar: String? = null,

    val noBG: String? = null,
    val tglBG: String? = null,
    val jatuhTempoBG: String? = null,
    val bankBG: String? = null,

    val availableUangMuka: List<UangMukaSupplierEntity> = emptyList(),
    val selectedUangMukaIds: Set<String> = emptySet(),

    // --- Data Pengiriman ---
    val listExpedisi: List<ExpedisiEntity> = emptyList(),
    val showFindExpedisiModal: Boolean = false,
    val searchExpedisi: String = "",

    // State Expedisi Baru
    val showInputExpedisiBaru: Boolean = false,
    val inputNamaExpedisiBaru: String = "",
    val inputAlamatExpedisiBaru: String = "",
    val inputTeleponExpedisiBaru: String = "",

    val inputQty: Double = 0.0,
    val inputHPP: Double = 0.0,
    val inputDisc1Persen: Double = 0.0,
    val inputDisc2Persen: Double = 0.0,

    // Dialog Batch
    val showBatchDialog: Boolean = false,
    val batchDialogIndex: Int = -1,
    val batchDialogNoBatch: String = "",
    val batchDialogTglExpired: String = "",
    val batchDialogAvailable: List<BatchStockEntity> = emptyList(),

    val selectedBarang: BarangModel? = null,
    val listMultiPrice: List<BarangMultiPriceModel> = emptyList(),
    val konversi: Double = 1.0,
    val satuan2: String? = null,

    // UI Feedback
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.INFO,

    // Modal Detail Riwayat
    val showDetailModal: Boolean = false,
    val selectedDetail: BeliHeadModel? = null,
    val listDetailItems: List<BeliDetailModel> = emptyList(),

    // Cache Data Riwayat
    val historyDetails: Map<String, List<BeliDetailModel>> = emptyMap(),

    val isSupplierInfoExpanded: Boolean = false,
    val isExtraInfoExpanded: Boolean = false,

    // --- MODAL STATES ---
    val showFindBarangModal: Boolean = false,
    val showFindSupplierModal: Boolean = false,
    val showAddBarangModal: Boolean = false,
    val showEditBarangMaster: Boolean = false,
    val showDeleteModal: Boolean = false,
    val itemToDelete: BeliHeadModel? = null,

    // STATE UNTUK MODAL BATALKAN TRANSAKSI
    val showCancelModal: Boolean = false,

    // TEMPORARY TRANSACTION SNAPSHOT
    val tempSnapshot: TempTransaksiEntity? = null,

    val showPriceUpdateModal: Boolean = false,
    val saranHargaKode: String? = null,
    val saranHargaNama: String? = null,
    val saranHargaHpp: Double = 0.0,
    val focusRequesterTarget: FocusTarget? = null, // Target fokus untuk Modal Harga
    val newHargaJual: Double = 0.0,
    val newHargaCustomerMap: Map<String, Double> = emptyMap(),
    val initialHPP: Double = 0.0,
    val hargaMultiSaran: List<BarangMultiPriceModel> = emptyList(),

    val isEditItemVisible: Boolean = false,
    val editItemIndex: Int = -1,
    val editQtyInput: String = "",
    val editHPPInput: String = "",
    val editDisc1Input: String = "",
    val editDisc2Input: String = "",
    val editSatuanInput: String = "",
    val editLokasiInput: String = "", // Lokasi item di modal edit

    // Untuk Modal Selector Varian
    val showVarianSelector: Boolean = false,
    val varianOptions: List<BarangVarianEntity> = emptyList(),
    val selectedVarianId: String? = null,
    val selectedVarianLabel: String = "",

    val showUnitSheet: Boolean = false,

    val authState: AuthState = AuthState("", "", false),

    val inputJatuhTempoDays: Int = 0,

    val totalSum: Double = 0.0
)
