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
import snr.keikopos.shared.pajak.pisahPpn

// State properties for the purchase screen (lists, inputs, modals, OCR and import data),
// and the nested FocusTarget enum.
data class PembelianState(
    // ── UI & Global ────────────────────────────────────────────────────────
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

    // ── Form Pembelian ─────────────────────────────────────────────────────
    val beliHead: BeliHeadModel = BeliHeadModel(),
    /** Nota yang dibuka lagi: yang dibayar atau dipotong sejak disimpan di luar form ([dipotongDiluarForm]). */
    val dipotongDiluarForm: Double = 0.0,
    val cartItems: List<BeliDetailModel> = emptyList(),
    /**
     * Pemetaan dari posisi cart aktif -> hasil scan unit per item cart. Key-nya
     * posisi (index) item di cartItems.
     */
    val cartUnits: Map<Int, List<BarangUnitEntity>> = emptyMap(),
    /** Posisi item cart yang panel daftar kode unitnya sedang dibuka (satu per
     *  waktu), atau -1 jika tertutup. */
    val expandedCartIndex: Int = -1,

    /** Buffer form input unit untuk item cart [expandedCartIndex]. */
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

    /** Biaya perolehan yang dibayar langsung. */
    val inputBiayaPerolehan: Double = 0.0,
    /** Biaya perolehan yang dicatat sebagai hutang. */
    val inputBiayaPerolehanHutang: Double = 0.0,
    /** Cara bayar biaya perolehan. */
    val inputTipeBiayaPerolehan: String = "Tambah ke tagihan",

    // State Expedisi
    val selectedExpedisiId: String? = null,
    val metodeBayar: String? = "Tunai",
    // Giro (Bilyet Giro) metadata
    val noBG: String? = null,
    val tglBG: String? = null,
    val jatuhTempoBG: String? = null,
    val bankBG: String? = null,

    // Uang muka / DP
    val availableUangMuka: List<UangMukaSupplierEntity> = emptyList(),
    val selectedUangMukaIds: Set<String> = emptySet(),

    val listExpedisi: List<ExpedisiEntity> = emptyList(),
    val showFindExpedisiModal: Boolean = false,
    val searchExpedisi: String = "",
    // State Expedisi Baru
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
    // Batch yang sudah ada untuk barang + lokasi terpilih
    val batchDialogAvailable: List<BatchStockEntity> = emptyList(),

    val selectedBarang: BarangModel? = null,
    // List saran harga
    val listMultiPrice: List<BarangMultiPriceModel> = emptyList(),
    val konversi: Double = 1.0,
    val satuan2: String? = null,

    // UI Feedback
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info,

    // ── Detail Modal ───────────────────────────────────────────────────────
    val showDetailModal: Boolean = false,
    val selectedDetail: BeliHeadModel? = null,
    val listDetailItems: List<BeliDetailModel> = emptyList(),
    // Cache Data Riwayat
    val historyDetails: Map<String, List<BeliDetailModel>> = emptyMap(),
    val isSupplierInfoExpanded: Boolean = false,
    val isExtraInfoExpanded: Boolean = false,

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

    val focusRequesterTarget: FocusTarget? = null,

    val newHargaJual: Double = 0.0,
    // Harga jual baru per customer
    val newHargaCustomerMap: Map<String, Double> = emptyMap(),
    // HPP sebelum update
    val initialHPP: Double = 0.0,
    // Saran harga multi-price
    val hargaMultiSaran: List<BarangMultiPriceModel> = emptyList(),

    // Edit Item di Cart
    val isEditItemVisible: Boolean = false,
    val editItemIndex: Int = -1,
    val editQtyInput: String = "",
    val editHPPInput: String = "",
    val editDisc1Input: String = "",
    val editDisc2Input: String = "",
    val editSatuanInput: String = "",
    val editLokasiInput: String = "",

    // Untuk Modal Selector Varian
    val showVarianSelector: Boolean = false,
    val varianOptions: List<BarangVarianEntity> = emptyList(),
    val selectedVarianId: String? = null,
    val selectedVarianLabel: String = "",

    // Sheet input unit (textile)
    val showUnitSheet: Boolean = false,

    val authState: AuthState = AuthState(),

    // ── Pending Updates ────────────────────────────────────────────────────
    // Log pengubahan data yang akan disinkronkan saat simpan
    val pendingBarangUpdates: List<BarangModel> = emptyList(),
    val pendingBarangMultiPriceUpdates: List<BarangMultiPriceModel> = emptyList(),
    // Update harga customer yang tertunda
    val pendingBarangHargaCustomerUpdates: List<BarangHargaCustomerEntity> = emptyList(),

    // ── Plafon & Tempo ─────────────────────────────────────────────────────
    val inputJatuhTempoDays: Int = 0,
    val inputJatuhTempo: String = "",

    val totalSum: Double = 0.0,
    val bayarSum: Double = 0.0,
    val sisaSum: Double = 0.0,

    /**
     * Rate PPN untuk menghitung DPP/PPN/total. 0 atau kurang berarti PPN = 0.
     */
    val ppnRate: Double = 11.0,
    /** Perlakuan PPN: NON_PPN (tanpa PPN), INCLUDED (PPN sudah termasuk total),
     *  selain itu PPN ditambahkan ke total. */
    val inputTipePpn: String = "Exclude",

    // ── History Filter ─────────────────────────────────────────────────────
    val historyDateFilter: String = "Hari ini",
    val historyDateOptions: List<String> = listOf("Hari ini", "Minggu ini", "Bulan ini", "Tahun ini", "Custom"),
    val historyStartDate: String = "",
    val historyEndDate: String = "",
    val tampilkanYangDihapus: Boolean = false,

    // ── Pasca-Simpan ───────────────────────────────────────────────────────

    /**
     * Kode item yang baru ditambahkan ke master via "Add Barang".
     */
    val pendingAddBarangKode: String? = null,

    /**
     * True jika setelah simpan perlu ditampilkan dialog konfirmasi cetak barcode.
     */
    val showBarcodeAfterSave: Boolean = false,
    /**
     * Item barang yang disimpan di transaksi terakhir.
     */
    val lastSavedItems: List<BeliDetailModel> = emptyList(),

    // ── OCR Foto Nota ────────────────────────────────────────────────────
    val isOcrScanning: Boolean = false,
    val ocrItems: List<OcrItemResult> = emptyList(),
    val ocrApiKey: String = "",
    val ocrModel: String = "",
    // Daftar provider OCR
    val ocrProviders: List<String> = emptyList(),
    val ocrBaseUrl: String = "",
    val showOcrPicker: Boolean = false,

    // ── Excel: Import / Export ─────────────────────────────────────────────
    val showExcelImportPicker: Boolean = false,

    // ── Unit / Barcode Tekstil ────────────────────────────────────────────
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
    // Kode barang OCR yang tidak ditemukan di tabel barang
    val ocrUnmatchedKodes: Set<String> = emptySet(),
    // Mapping cartIndex -> kode barang OCR
    val ocrKodeByCartIndex: Map<Int, String> = emptyMap(),
    // Dialog tambah barang baru langsung dari OCR
    val showOcrAddBarang: Boolean = false,
    val ocrAddBarangIndex: Int = -1,
    val ocrAddBarangNama: String = "",
    val ocrAddBarangBarcode: String = "",
    val ocrAddBarangHpp: Double = 0.0,
    val ocrAddBarangSatuan: String = "",
    // [OCR QTY] Qty sesuai nota
    val ocrAddBarangQty: Double = 0.0,
    // ── OCR Preview sebelum checklist ────────────────────────────────────
    val showOcrPreview: Boolean = false,
    // Hasil OCR yang belum cocok dengan barang
    val ocrBelumCocok: List<OcrItemResult> = emptyList(),
    // [OCR INFO NOTA] Metadata faktur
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
    // Names the input a screen can be asked to focus next, held in focusRequesterTarget. That
    // field is nullable and defaults to null, so both null and None can mean "no focus request";
    // code reading it should treat the two alike unless it deliberately tells them apart. Adding a
    // constant here does not make any field focusable by itself, because whatever consumes
    // focusRequesterTarget must also handle the new value.
    enum class FocusTarget { None, Barcode, Qty, HPP, Disc1, Disc2, DiscAkhir, Tunai, NonTunai, HargaJual, JatuhTempo, Satuan }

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

    /** Jumlah (subtotal - diskon item) dari item BKP, sebelum diskon akhir. */
    private val dasarBkpSebelumDisc: Double
        get() = if (inputTipePpn == "NON_PPN") {
            0.0
        } else {
            // Only items with bkp == 1 count. A null bkp is read as 0, so those items are left out
            // of the tax base.
            cartItems
                .filter { (it.bkp ?: 0) == 1 }
                .sumOf { (it.subTotal ?: 0.0) - (it.subDiscount ?: 0.0) }
        }

    /** DPP: dasar BKP dikurangi porsi diskon akhir sebanding dengan bagiannya di subtotal. */
    val dpp: Double
        get() {
            val dasar = dasarBkpSebelumDisc
            // A zero or negative base returns 0 before the discount is split, so NON_PPN and carts
            // without BKP items always give a DPP of 0.
            if (dasar <= 0.0) return 0.0
            val disc = beliHead.discAkhir ?: 0.0
            // With no positive final discount, the whole BKP base is the DPP and the ratio step is
            // skipped.
            if (disc <= 0.0) return dasar
            val total = subtotalAll - discountAll
            // Final discount is spread by share. Example: dasar 600, subtotalAll - discountAll 1000,
            // discAkhir 100 gives porsi 60 and a DPP of 540. If that net subtotal is zero or less,
            // no share is taken off, so there is no division by zero.
            val porsi = if (total > 0.0) disc * (dasar / total) else 0.0
            // The floor at 0 keeps DPP from going negative when the final discount is larger than
            // the BKP share.
            return (dasar - porsi).coerceAtLeast(0.0)
        }

    // A PPN rate of 0 or less, or NON_PPN, gives 0 here without calling pisahPpn. Any other tipe
    // passes the DPP and rate to pisahPpn, and its ppn part is used.
    val ppnAmount: Double
        get() = if (inputTipePpn == "NON_PPN" || ppnRate <= 0.0) {
            0.0
        } else {
            pisahPpn(dpp, inputTipePpn, ppnRate).ppn
        }

    // A null discAkhir is read as 0. Nothing here stops the result from going negative.
    val grandTotal: Double
        get() = subtotalAll - discountAll - (beliHead.discAkhir ?: 0.0)

    // For INCLUDED the PPN is taken to be already inside grandTotal, so only the other non-NON_PPN
    // tipes add ppnAmount on top. Changing this mapping changes what the supplier is owed.
    val totalBayar: Double
        get() = when (inputTipePpn) {
            "INCLUDED" -> grandTotal
            "NON_PPN" -> grandTotal
            else -> grandTotal + ppnAmount
        }

    /** Yang masih harus dibayar lewat form: total bayar tanpa yang dibayar atau dipotong di luarnya. */
    val belumDibayar: Double
        get() = (totalBayar - dipotongDiluarForm).coerceAtLeast(0.0)

    // This is not clamped, so it goes negative when tunai plus nonTunai is more than what is owed.
    // Null payments count as 0.
    val sisa: Double
        get() = totalBayar - dipotongDiluarForm - (beliHead.tunai ?: 0.0) - (beliHead.nonTunai ?: 0.0)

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
		if (dipotongDiluarForm.compareTo(other.dipotongDiluarForm) != 0) return false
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
