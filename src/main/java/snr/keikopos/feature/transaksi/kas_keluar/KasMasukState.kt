/*
 * Holds the immutable UI state for the cash entry screen: the loading, saving and searching flags,
 * the entry being edited, the history list with its date filter and paging, and any pending toast
 * or focus request.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.KasMasukModel

data class KasMasukState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isSearching: Boolean = false,

    // UI flags
    val showHistory: Boolean = false,
    val editingId: String? = null,

    // USER INPUT
    val kasTrx: KasMasukModel = KasMasukModel(""),
    val selectedAkun: String? = null, // Nama akun yang dipilih
    val historyList: List<KasMasukModel> = emptyList(),
    val totalSum: Double = 0.0,
    val searchTerm: String = "",

    val historyDateFilter: String = "Hari Ini",
    val historyDateOptions: List<String> = listOf(
        "Hari Ini",
        "Kemarin",
        "Minggu Ini",
        "Bulan Ini",
        "Tahun Ini",
        "Custom"
    ),
    val historyStartDate: String = "",
    val historyEndDate: String = "",

    val currentPage: Int = 1,
    val totalPages: Int = 1,

    // UI Messages
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Success,
    val focusTarget: FocusTarget? = null,

    // Authorization
    val authState: AuthState = AuthState(),

) {
    /**
     * Names the input fields that can be asked to take focus; a null focusTarget means no request.
     */
    enum class FocusTarget { KODE_AKUN, JUMLAH, KETERANGAN }
}
