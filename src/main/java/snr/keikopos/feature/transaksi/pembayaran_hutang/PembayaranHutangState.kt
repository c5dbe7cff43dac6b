/*
 * Holds the screen state for recording debt payments to suppliers. It covers loading and saving
 * flags, non-cash payment details, the payment being composed with its per-invoice rows and
 * balances, the paged and date-filtered history, a pending toast, a focus target and auth data.
 * Every field is a val, so changing any value means building a new instance, for example with
 * copy.
 */
package snr.keikopos.feature.transaksi.pembayaran_hutang

import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.SupplierModel

/**
 * Defaults describe an empty form: hutangTrx has a blank kodeSupp and namaSupp, all balances are
 * zero, paging starts at page 1 of 1, and historyDateFilter starts at "Hari Ini", the first entry
 * of historyDateOptions.
 */
data class PembayaranHutangState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isSearching: Boolean = false,
    val isCardPayment: Boolean = false,

    val metodeBayar: String? = null,
    val noBG: String? = null,
    val tglBG: String? = null,
    val jatuhTempoBG: String? = null,
    val bankBG: String? = null,
    
    // Transaction Fields
    val hutangTrx: HutangModel = HutangModel(kodeSupp = "", namaSupp = ""),
    val selectedSupplier: SupplierModel? = null,
    val selectedFaktur: BeliHeadModel? = null,
    val listFaktur: List<BeliHeadModel> = emptyList(),
    val saldoAwal: Double = 0.0,
    val saldoAkhir: Double = 0.0,
    val sisaFakturAwal: Double = 0.0,
    val sisaFakturAkhir: Double = 0.0,
    /** Baris pembayaran dokumen yang sedang disusun, satu per faktur. */
    val daftarBayar: List<HutangModel> = emptyList(),
    
    // History & Pagination
    val historyList: List<HutangModel> = emptyList(),
    val totalSum: Double = 0.0,
    val searchTerm: String = "",
    val historyDateFilter: String = "Hari Ini",
    val historyDateOptions: List<String> = listOf("Hari Ini", "Kemarin", "Minggu Ini", "Bulan Ini", "Tahun Ini", "Custom"),
    val historyStartDate: String = "",
    val historyEndDate: String = "",
    val currentPage: Int = 1,
    val totalPages: Int = 1,
    
    // Toast State
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Success,
    
    val focusTarget: FocusTarget? = null,
    
    val authState: AuthState = AuthState()
) {
    /**
     * Values that focusTarget can hold; its default of null means no target is set.
     */
    enum class FocusTarget {
        KODE_SUPPLIER, JUMLAH, NON_TUNAI, KETERANGAN, FAKTUR
    }
}
