/*
 * Holds everything a stock opname view renders as one immutable data class: the opname being
 * edited, the filtered and paged history, location choice, item code input, loading and saving
 * flags, a toast with its level, variant, unit and batch pickers, and a pending duplicate-opname
 * confirmation. Every field has a default, so an empty instance is a valid start state, and
 * changes are made with copy(). Nullable fields such as selectedLokasi, selectedBatch, focusTarget
 * and konfirmasiOpnameGanda use null to mean nothing is chosen or pending.
 */
package snr.keikopos.feature.transaksi.stock_opname

import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.StockOpnameModel

/**
 * historyDateFilter defaults to the first entry of historyDateOptions, so the filter starts as one
 * of the listed choices, and the custom start and end dates start empty. Paging starts at page 1
 * of 1, with a page size of 100 and a count of 0.
 */
data class StockOpnameState(
    val opname: StockOpnameModel = StockOpnameModel("", ""),
    val listHistory: List<StockOpnameModel> = emptyList(),
    val listLokasi: List<LokasiModel> = emptyList(),
    val selectedLokasi: String? = null,
    val kodeBarang: String = "",
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Success,
    val historyDateFilter: String = "Hari Ini",
    val historyDateOptions: List<String> = listOf("Hari Ini", "Minggu Ini", "Bulan Ini", "Custom"),
    val historyStartDate: String = "",
    val historyEndDate: String = "",
    val searchTerm: String = "",
    // Pagination
    val currentPage: Int = 1,
    val historyPageSize: Int = 100,
    val totalPages: Int = 1,
    val totalCount: Int = 0,
    // Toggle tampilkan item yang sudah dihapus
    val tampilkanYangDihapus: Boolean = false,
    val focusTarget: FocusTarget? = null,
    val authState: AuthState = AuthState(),
    // Varian Selector
    val showVarianSelector: Boolean = false,
    val varianOptions: List<BarangVarianEntity> = emptyList(),
    val selectedVarianId: String? = null,
    val selectedVarianLabel: String = "",

    // Unit Selector
    val showUnitSelector: Boolean = false,
    val unitOptions: List<BarangUnitEntity> = emptyList(),
    val selectedUnitId: String? = null,
    val selectedUnitLabel: String = "",

    // Batch Tracking
    val inputNoBatch: String = "",
    val selectedBatch: BatchStockEntity? = null,
    val availableBatches: List<BatchStockEntity> = emptyList(),
    val showBatchDialog: Boolean = false,
    val showAddBatchDialog: Boolean = false,
    val addBatchNoBatch: String = "",
    val addBatchTglExpired: String = "",
    val konfirmasiOpnameGanda: KonfirmasiOpnameGanda? = null
) {
    // Names the input that should take focus next; focusTarget stays null when no focus change is
    // requested.
    enum class FocusTarget { KODE_BARANG, SEKARANG, KETERANGAN }
}
