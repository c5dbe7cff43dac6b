/*
 * Holds, as one immutable value, the screen state for a pecah stock transaction: header fields,
 * source and result item inputs, the result rows, toast, dialog flags and history data.
 */
package snr.keikopos.feature.transaksi.pecah_stock

import snr.keikopos.global.ToastLevel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.PecahStockDetailModel
import snr.keikopos.models.PecahStockHeadModel
import snr.keikopos.models.v_BarangModel

/**
 * All fields are vals, so any change means building a new instance, usually through the generated
 * copy(). Every field has a default, so PecahStockState() is an empty form in which both quantity
 * inputs start as the text "1", deleteHasilIndex starts at -1, and the item and history-target
 * models start null.
 */
data class PecahStockState(
    val noTrx: String = "",
    val tanggal: String = "",

    // Lokasi
    val lokasiModels: List<LokasiModel> = emptyList(),
    val lokasi: String = "",

    // Sumber
    val kodeSumberInput: String = "",
    val qtySumberInput: String = "1",
    val sumberBarang: v_BarangModel? = null,

    // Hasil Input
    val kodeHasilInput: String = "",
    val qtyHasilInput: String = "1",
    val hasilBarang: v_BarangModel? = null,

    // List Hasil
    val hasilList: List<PecahHasilRow> = emptyList(),

    val keterangan: String = "",

    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Info,
    val isSaving: Boolean = false,
    val mintaFokusQtyHasil: Int = 0,
    
    val showConfirmDeleteHasil: Boolean = false,
    val deleteHasilIndex: Int = -1,
    val showSuccessModal: Boolean = false,

    val showHistory: Boolean = false,
    val historyList: List<PecahStockHeadModel> = emptyList(),
    val historyDetails: Map<String, List<PecahStockDetailModel>> = emptyMap(),
    val historySearchQuery: String = "",
    val showConfirmDeleteHistory: Boolean = false,
    val deleteHistoryTarget: PecahStockHeadModel? = null,
    val tampilkanYangDihapus: Boolean = false
)
