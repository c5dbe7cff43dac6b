/*
 * Immutable state for the stock-transfer screen. It holds the entry form (number, date, source and
 * destination locations, code and quantity input, the active item with its unit, variant and batch
 * choices), the cart lines, the modal and toast flags, and the history list with its filters.
 * Since every field is a val, each change means building a new instance, for example with copy.
 * The getters in the body derive read-only views from these fields, such as input visibility, edit
 * mode, document status, filtered history and the toast split.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.TransferStockDetailModel
import snr.keikopos.models.TransferStockHeadModel
import snr.keikopos.models.v_BarangModel

/**
 * The defaults describe an empty form: indices of -1 mean no row is targeted by the batch or
 * delete dialogs, quantity starts at "1", and konversi starts at 1.0, so an item with no chosen
 * unit counts one to one. History opens on the "Hari Ini" filter with no start or end date.
 */
data class TransferStockState(
    val showBatchDialog: Boolean = false,
    val batchDialogIndex: Int = -1,
    val batchDialogNoBatch: String = "",
    val batchDialogTglExpired: String = "",
    val batchDialogAvailable: List<BatchStockEntity> = emptyList(),
    val noTrx: String = "",
    val tanggal: String = "",
    val availableLokasi: List<String> = emptyList(),
    val lokasiModels: List<LokasiModel> = emptyList(),
    val lokasiAsal: String = "",
    val lokasiTujuan: String = "",
    val kodeInput: String = "",
    val kodeInputRefresh: Int = 0,
    val qtyInput: String = "1",
    val activeBarang: v_BarangModel? = null,
    val activeBarangDetail: BarangModel? = null,
    val hppAktif: Double? = null,
    val listMultiPrice: List<BarangMultiPriceModel> = emptyList(),
    val selectedSatuan: String = "",
    val konversi: Double = 1.0,
    val cartItems: List<TransferStockDetailModel> = emptyList(),
    val keterangan: String = "",

// --- BAGIAN UI MODALS ---

    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info,
    val isSaving: Boolean = false,
    val isLoading: Boolean = false,
    val isFindBarangVisible: Boolean = false,
    val isScannerVisible: Boolean = false,
    val showConfirmDelete: Boolean = false,
    val deleteTargetIndex: Int = -1,
    val showSuccessModal: Boolean = false,
    val focusRequesterTarget: FocusTarget = FocusTarget.None,

// --- BAGIAN RIWAYAT (HISTORY) ---

    val showHistory: Boolean = false,
    val historyList: List<TransferStockHeadModel> = emptyList(),
    val historyDetails: Map<String, List<TransferStockDetailModel>> = emptyMap(),
    val selectedHistoryItem: TransferStockHeadModel? = null,
    val historySearchQuery: String = "",
    val historyDateFilter: String = "Hari Ini",

    val historyStartDate: String = "",
    val historyEndDate: String = "",
    val showConfirmDeleteHistory: Boolean = false,
    val deleteHistoryTarget: TransferStockHeadModel? = null,
    val tampilkanYangDihapus: Boolean = false,
    val showVarianSelector: Boolean = false,
    val varianOptions: List<BarangVarianEntity> = emptyList(),
    val selectedVarianId: String? = null,
    val selectedVarianLabel: String = "",

    val showUnitSelector: Boolean = false,
    val unitOptions: List<BarangUnitEntity> = emptyList(),
    val selectedUnitId: String? = null,
    val selectedUnitLabel: String = "",

// --- DIALOG LAYAR ---

    val showEmptyDialog: Boolean = false,
    val emptyDialogTitle: String = "",
    val emptyDialogMessage: String = "",
    val cariBarangFilter: String = "",
    /** Berkas bukti transfer terakhir yang dicetak; null sesudah kasir menutup pemberitahuannya. */
    val approvedFile: String? = null,
    /** Dokumen yang menunggu pilihan printer untuk dicetak ulang. */
    val cetakTarget: TransferStockHeadModel? = null,
    val shouldNavigateBack: Boolean = false,
) {
    /** Isian kode barang tampil setelah lokasi asal dan tujuan (yang berbeda) dipilih. */
    val showKodeInputs: Boolean get() = lokasiAsal.isNotBlank() && lokasiTujuan.isNotBlank() && lokasiAsal != lokasiTujuan

    /** Baris keranjang yang jadi sasaran tombol Del / Ctrl+B: baris terakhir. */
    val selectedBrgIndex: Int get() = cartItems.lastIndex

    /** Sedang mengubah dokumen riwayat [selectedHistoryItem]. */
    val isEditMode: Boolean get() = selectedHistoryItem != null

    // This is empty when no history document is selected. Only isDeleted == 1 gives the removed
    // label, and any other value counts as saved.
    val statusDokumen: String get() = selectedHistoryItem?.let {
        // For example, a saved header with noTrx "TS-01" shows "Tersimpan · TS-01".
        if (it.isDeleted == 1) "Rejected / Removed" else "Tersimpan · ${it.noTrx}"
    } ?: ""

    /** Riwayat yang cocok dengan kata cari (nomor, lokasi, keterangan). */
    val filteredHeaders: List<TransferStockHeadModel> get() = historyList.filter {
        // Each header's number, both locations and its keterangan are matched against the query.
        // Because this is a getter, the list is filtered again on every read.
        snr.keikopos.util.cocokKata(arrayOf(it.noTrx, it.lokasiAsal, it.lokasiTujuan, it.keterangan), historySearchQuery)
    }

    // A non-null toastMessage goes to exactly one of these two getters, so the success and error
    // views never show the same toast.
    val successMessage: String? get() = toastMessage.takeIf { toastLevel == ToastLevel.Success }
    // Every level other than Success lands here, including the default Info.
    val errorMessage: String? get() = toastMessage.takeIf { toastLevel != ToastLevel.Success }
    // Only Danger gets the "Gagal" heading. Every other level, even Success, gets "Perhatian".
    val errorMenu: String get() = if (toastLevel == ToastLevel.Danger) "Gagal" else "Perhatian"
}
