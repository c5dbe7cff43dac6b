/*
 * Holds one immutable state value for a screen that builds payment lines in daftarBayar. It also
 * carries a chosen customer and JualHeadModel, opening and closing balances, a paged and
 * date-filtered history list, a toast message and a focus target, with defaults for every field.
 */
package snr.keikopos.feature.transaksi.penerimaan_piutang

import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PiutangModel

/**
 * Because every field has a default, the no-argument constructor gives the initial state, and the
 * data-class copy changes only the fields named. The default historyDateFilter is the first entry
 * of historyDateOptions.
 */
data class PenerimaanPiutangState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isSearching: Boolean = false,
    val isCardPayment: Boolean = false,

    val metodeBayar: String? = null,
    val noBG: String? = null,
    val tglBG: String? = null,
    val jatuhTempoBG: String? = null,
    val bankBG: String? = null,

    val piutangTrx: PiutangModel = PiutangModel("", ""),
    val selectedCustomer: CustomerModel? = null,
    val selectedFaktur: JualHeadModel? = null,

    val listFaktur: List<JualHeadModel> = emptyList(),
    val saldoAwal: Double = 0.0,
    val saldoAkhir: Double = 0.0,
    val sisaFakturAwal: Double = 0.0,
    val sisaFakturAkhir: Double = 0.0,
    /** Baris penerimaan dokumen yang sedang disusun, satu per faktur. */
    val daftarBayar: List<PiutangModel> = emptyList(),

    val historyList: List<PiutangModel> = emptyList(),
    val totalSum: Double = 0.0,

    val searchTerm: String = "",
    val historyDateFilter: String = "Hari Ini",
    val historyDateOptions: List<String> = listOf("Hari Ini", "Kemarin", "Minggu Ini", "Bulan Ini", "Tahun Ini", "Custom"),
    val historyStartDate: String = "",
    val historyEndDate: String = "",
    val currentPage: Int = 1,
    val totalPages: Int = 1,
    
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Success,
    val focusTarget: FocusTarget? = null,
    val authState: AuthState = AuthState()
) {
    /**
     * focusTarget defaults to null, so no target is set until a value is assigned.
     */
    enum class FocusTarget {
        KODE_CUSTOMER, JUMLAH, KETERANGAN, FAKTUR, NON_TUNAI
    }
}
