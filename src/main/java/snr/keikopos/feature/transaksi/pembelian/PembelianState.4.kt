package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.db.entities.BarangHargaCustomerEntity
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.feature.transaksi.pembelian.ocr.OcrItemResult
import snr.keikopos.feature.transaksi.pembelian.unit.BarcodeTerpakai
import snr.keikopos.feature.transaksi.pembelian.unit.UnitImportData
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel

/**
 * Screen state for the purchase form, kept as an immutable data class so each change produces a
 * new instance through copy(). The history date defaults call LocalDate.now() only when an
 * instance is built without those arguments. A copy() keeps the dates already stored, so the range
 * does not roll forward by itself while the screen stays open. On a fresh state the range runs
 * from one month back to today; for example, today 2024-03-31 gives a start of 2024-02-29, because
 * minusMonths clamps to the last valid day of the month. Index fields such as batchDialogIndex,
 * editItemIndex and ocrAddBarangIndex use -1 to mean no row is selected, so check for it before
 * indexing the cart. ocrKodeByCartIndex is keyed by cart position rather than by item code, so its
 * keys must be kept in step whenever cart rows are inserted, removed or reordered. The selected
 * variant starts with the label "Master" and a null id, which stands for the base item with no
 * variant chosen.
 */
data class PembelianState(
    val inputNoDo: String = "",
    val noTrxAsal: String = "",
    val inputTanggal: String = "",
    val inputKodeProduksi: String = "",
    val inputBiayaPerolehan: Double = 0.0,
    val inputBiayaPerolehanHutang: Double = 0.0,
    val inputTipeBiayaPerolehan: String = "Kredit",
    val selectedExpedisiId: String? = null,
    val metodeBayar: String? = "cash",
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
    val inputQty: Double = 0.0,
    val inputHPP: Double = 0.0,
    val inputDisc1Persen: Double = 0.0,
    val inputDisc2Persen: Double = 0.0,
    // Dialog pemilihan batch
    val showBatchDialog: Boolean = false,
    val batchDialogIndex: Int = -1,           // index cartItem yang sedang diedit
    val batchDialogNoBatch: String = "B1",
    val batchDialogTglExpired: String = "",
    val batchDialogAvailable: List<snr.keikopos.db.entities.BatchStockEntity> = emptyList(),
    val selectedBarang: BarangModel? = null,
    val listMultiPrice: List<BarangMultiPriceModel> = emptyList(),
    val konversi: Double = 1.0,
    val satuan2: String? = null,
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.SUCCESS,
    val showDetailModal: Boolean = false,
    val selectedDetail: BeliHeadModel? = null,
    val listDetailItems: List<BeliDetailModel> = emptyList(),
    val historyDetails: Map<String, List<BeliDetailModel>> = emptyMap(),
    val isSupplierInfoExpanded: Boolean = true,
    val isExtraInfoExpanded: Boolean = false,
    val showFindBarangModal: Boolean = false,
    val showFindSupplierModal: Boolean = false,
    val showAddBarangModal: Boolean = false,
    val showEditBarangMaster: Boolean = false,
    val showDeleteModal: Boolean = false,
    val itemToDelete: BeliHeadModel? = null,
    val showCancelModal: Boolean = false,
    val tempSnapshot: snr.keikopos.db.entities.TempTransaksiEntity? = null,
    val showPriceUpdateModal: Boolean = false,
    val saranHargaKode: String? = null,
    val saranHargaNama: String? = null,
    val saranHargaHpp: Double = 0.0,
    val focusRequesterTarget: FocusTarget? = FocusTarget.None,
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
    val editLokasiInput: String = "",
    val showVarianSelector: Boolean = false,
    val varianOptions: List<BarangVarianEntity> = emptyList(),
    val selectedVarianId: String? = null,
    val selectedVarianLabel: String = "Master",
    val showUnitSheet: Boolean = false,
    val authState: snr.keikopos.feature.shared.AuthState = snr.keikopos.feature.shared.AuthState(),
    val pendingBarangUpdates: List<BarangModel> = emptyList(),
    val pendingBarangMultiPriceUpdates: List<BarangMultiPriceModel> = emptyList(),
    val pendingBarangHargaCustomerUpdates: List<BarangHargaCustomerEntity> = emptyList(),
    val inputJatuhTempoDays: Int = 30,
    val inputJatuhTempo: String = "",
    val totalSum: Double = 0.0,
    val bayarSum: Double = 0.0,
    val sisaSum: Double = 0.0,
    val ppnRate: Double = 0.0,
    val inputTipePpn: String = "include",
    val historyDateFilter: String = java.time.LocalDate.now().toString(),
    val historyDateOptions: List<String> = emptyList(),
    val historyStartDate: String = java.time.LocalDate.now().minusMonths(1).toString(),
    val historyEndDate: String = java.time.LocalDate.now().toString(),
    val tampilkanYangDihapus: Boolean = false,
    val pendingAddBarangKode: String? = null,
    val showBarcodeAfterSave: Boolean = false,
    val lastSavedItems: List<BeliDetailModel> = emptyList(),
    // ── OCR Nota ──
    val isOcrScanning: Boolean = false,
    val ocrItems: List<OcrItemResult> = emptyList(),
    val ocrApiKey: String = "",
    val ocrModel: String = "meta/llama-4-maverick-17b-128e-instruct",
    val ocrProviders: List<String> = listOf("gemini", "groq", "openai", "claude", "openrouter"),
    val ocrBaseUrl: String = "",
    val showOcrPicker: Boolean = false,
    // ── Excel import daftar barang ──
    val showExcelImportPicker: Boolean = false,
    // ── Unit-aware purchase import (textile) ──
    val showUnitImportPicker: Boolean = false,
    val showUnitImportChoice: Boolean = false,
    val showUnitImportPreview: Boolean = false,
    val textileImportData: UnitImportData? = null,
    val templateExportedPath: String? = null,
    val textileUnits: List<BarangUnitEntity> = emptyList(),
    val barcodeTerpakai: List<BarcodeTerpakai> = emptyList(),  // barcode yang sudah dipakai item lain
    val showBarcodeTerpakai: Boolean = false,
    // Kode barang yang tidak cocok pada hasil OCR
    val ocrUnmatchedKodes: Set<String> = emptySet(),
    val ocrKodeByCartIndex: Map<Int, String> = emptyMap(),  // cartIndex → kodeBarang, non-null = OCR match
    val showOcrAddBarang: Boolean = false,
    val ocrAddBarangIndex: Int = -1,
    val ocrAddBarangNama: String = "",
    val ocrAddBarangBarcode: String = "",
    val ocrAddBarangHpp: Double = 0.0,
    val ocrAddBarangSatuan: String = "pcs",
    val ocrAddBarangQty: Double = 0.0,          // qty dari OCR untuk cartItem baru
    // ── OCR Preview sebelum apply ──
    val showOcrPreview: Boolean = false,
    val ocrBelumCocok: List<OcrItemResult> = emptyList(),  // item OCR yang tidak di-match
    val ocrPreviewNoNota: String? = null,
    val ocrPreviewSupplierOcr: String? = null,
    val ocrPreviewBrand: String? = null,
    val ocrPreviewNoDo: String? = null,
    val ocrPreviewPpnRate: Double? = null,
    val ocrPreviewPpnAmount: Double? = null,
    val ocrPreviewDpp: Double? = null,
    // Usulan supplier dari hasil OCR: nama + kode
    val ocrSupplierUsulNama: String? = null,
    val ocrSupplierUsulKode: String? = null,
    // Total tercetak di nota dan selisihnya terhadap total hasil OCR
    val ocrPreviewTotalTercetak: Double? = null,
    val ocrPreviewSelisih: Double? = null,
) {
    // Names the input field that should take focus next. focusRequesterTarget is nullable and also
    // defaults to None, so code reading it has to handle both null and None as "no target".
    enum class FocusTarget {
        None, Barcode, Qty, HPP, Disc1, Disc2, DiscAkhir,
        Tunai, NonTunai, HargaJual, JatuhTempo, Satuan
    }

    // ── Kalkulasi input (1 baris) — lihat DiskonBeli.kt ──
    val inputDiskon get() = hitungDiskonBeli(inputHPP, inputQty, inputDisc1Persen, inputDisc2Persen)

    // ── Penjumlahan cart (banyak baris) ──
    val subtotalAll get() = cartItems.sumOf { it.subTotal ?: 0.0 }
    // Both totals treat a missing subTotal or subDiscount as zero rather than skipping the row. An
    // empty cart therefore yields 0.0 instead of failing. Because these are computed getters, they
    // are recalculated on every read and are never stored with the state, so they cannot drift out
    // of step with the cart. Unlike inputDiskon, which covers only the single row being entered,
    // these sum every cart line. For example, rows with subDiscount 1500.0, null and 500.0 give a
    // discountAll of 2000.0.
    val discountAll get() = cartItems.sumOf { it.subDiscount ?: 0.0 }
  }
