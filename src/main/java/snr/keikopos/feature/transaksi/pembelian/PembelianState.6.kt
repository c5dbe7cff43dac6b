package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.internal.StabilityInferred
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

@StabilityInferred(parameters = 0)
data class PembelianState(
    val showList: Boolean = false,
    val isSaving: Boolean = false,
    val isMenyiapkanSimpan: Boolean = false,
    val isLoading: Boolean = false,
    val isHistoryLoading: Boolean = false,
    val isCardPayment: Boolean = false,
    val historyResult: PagedResultModel<BeliHeadModel>? = null,
    val searchTerm: String = "",
    val currentPage: Int = 0,
    val historyPageSize: Int = 0,
    val beliHead: BeliHeadModel,
    val cartItems: List<BeliDetailModel> = emptyList(),
    val cartUnits: Map<Int, List<BarangUnitEntity>> = emptyMap(),
    val expandedCartIndex: Int = 0,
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
    val inputTipeBiayaPerolehan: String = "",
    val selectedExpedisiId: String? = null,
    val metodeBayar: String? = null,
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
    val inputQty: Double = 0.0,
    val inputHPP: Double = 0.0,
    val inputDisc1Persen: Double = 0.0,
    val inputDisc2Persen: Double = 0.0,
    val showBatchDialog: Boolean = false,
    val batchDialogIndex: Int = 0,
    val batchDialogNoBatch: String = "",
    val batchDialogTglExpired: String = "",
    val batchDialogAvailable: List<BatchStockEntity> = emptyList(),
    val selectedBarang: BarangModel? = null,
    val listMultiPrice: List<BarangMultiPriceModel> = emptyList(),
    val konversi: Double = 0.0,
    val satuan2: String? = null,
    val toastMessage: String? = null,
    val toastLevel: ToastLevel,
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
    val isEditItemVisible: Boolean = false,
    val editItemIndex: Int = 0,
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
    val showUnitSheet: Boolean = false,
    val authState: AuthState,
    val pendingBarangUpdates: List<BarangModel> = emptyList(),
    val pendingBarangMultiPriceUpdates: List<BarangMultiPriceModel> = emptyList(),
    val pendingBarangHargaCustomerUpdates: List<BarangHargaCustomerEntity> = emptyList(),
    val inputJatuhTempoDays: Int = 0,
    val inputJatuhTempo: String = "",
    val totalSum: Double = 0.0,
    val bayarSum: Double = 0.0,
    val sisaSum: Double = 0.0,
    val ppnRate: Double = 0.0,
    val inputTipePpn: String = "",

    // Date Preset States
    val historyDateFilter: String = "",
    val historyDateOptions: List<String> = emptyList(),
    val historyStartDate: String = "",
    val historyEndDate: String = "",
    val tampilkanYangDihapus: Boolean = false,
    val pendingAddBarangKode: String? = null,
    val showBarcodeAfterSave: Boolean = false,

    val lastSavedItems: List<BeliDetailModel> = emptyList(),

    // OCR
    val isOcrScanning: Boolean = false,
    val ocrItems: List<OcrItemResult> = emptyList(),
    val ocrApiKey: String = "",
    val ocrModel: String = "",
    // Daftar provider OCR
    val ocrProviders: List<String> = emptyList(),
    val ocrBaseUrl: String = "",
    val showOcrPicker: Boolean = false,
    val showExcelImportPicker: Boolean = false,
    val showUnitImportPicker: Boolean = false,
    val showUnitImportChoice: Boolean = false,
    val showUnitImportPreview: Boolean = false,
    val textileImportData: UnitImportData? = null,
    val templateExportedPath: String? = null,
    // Unit tekstil milik barang yang sedang diproses
    val textileUnits: List<BarangUnitEntity> = emptyList(),
    // Barcode yang sudah terpakai
    val barcodeTerpakai: List<BarcodeTerpakai> = emptyList(),
    val showBarcodeTerpakai: Boolean = false,
    // Kode barang OCR yang tidak ditemukan di tabel barang
    val ocrUnmatchedKodes: Set<String> = emptySet(),
    // Mapping cartIndex -> kode barang OCR
    val ocrKodeByCartIndex: Map<Int, String> = emptyMap(),
    val showOcrAddBarang: Boolean = false,
    val ocrAddBarangIndex: Int = 0,
    val ocrAddBarangNama: String = "",
    val ocrAddBarangBarcode: String = "",
    val ocrAddBarangHpp: Double = 0.0,
    val ocrAddBarangSatuan: String = "",
    val ocrAddBarangQty: Double = 0.0,
    val showOcrPreview: Boolean = false,
    // Hasil OCR yang belum cocok dengan barang
    val ocrBelumCocok: List<OcrItemResult> = emptyList(),
    val ocrPreviewNoNota: String? = null,
    val ocrPreviewSupplierOcr: String? = null,
    val ocrPreviewBrand: String? = null,
    val ocrPreviewNoDo: String? = null,
    val ocrPreviewPpnRate: Double? = null,
    // Nilai PPN hasil OCR
    val ocrPreviewPpnAmount: Double? = null,
    // DPP hasil OCR
    val ocrPreviewDpp: Double? = null,
    // Nama usulan untuk supplier baru dari hasil OCR
    val ocrSupplierUsulNama: String? = null,
    // Kode usulan untuk supplier baru dari hasil OCR
    val ocrSupplierUsulKode: String? = null,

    // Total tercetak dan selisihnya pada preview OCR
    val ocrPreviewTotalTercetak: Double? = null,
    val ocrPreviewSelisih: Double? = null,

    ) {
    // Targets for moving input focus; None is an explicit member, while the focusRequesterTarget
    // field uses null as its default, so both null and None can mean no focus request.
    enum class FocusTarget {
        None, Barcode, Qty, HPP, Disc1, Disc2, DiscAkhir, Tunai, NonTunai, HargaJual, JatuhTempo, Satuan
    }
}
