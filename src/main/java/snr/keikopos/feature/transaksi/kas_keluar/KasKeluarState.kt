/*
 * Immutable state for a cash-out form and its history view, grouping busy flags, the entry being
 * edited, a paged and date-filtered history list with a running total, a pending toast and a field
 * focus request.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.KasKeluarModel

/**
 * Defaults describe an idle screen with no edit in progress, page 1 of 1, and a date filter equal
 * to the first history option.
 */
data class KasKeluarState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isSearching: Boolean = false,

    val showHistory: Boolean = false,
    val editingId: String? = null,

    // Form data
    val kasTrx: KasKeluarModel = KasKeluarModel(""),
    val selectedAkunKode: String? = null,

    // History & Search
    val historyList: List<KasKeluarModel> = emptyList(),
    val totalSum: Double = 0.0,
    val searchTerm: String = "",
    val historyDateFilter: String = "Hari Ini",
    val historyDateOptions: List<String> = listOf("Hari Ini", "Kemarin", "Minggu Ini", "Bulan Ini", "Tahun Ini", "Custom"),
    val historyStartDate: String = "",
    val historyEndDate: String = "",
    val currentPage: Int = 1,
    val totalPages: Int = 1,

    // Toast
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Success,

    // Input field that should receive focus
    val focusTarget: FocusTarget? = null,

    val authState: AuthState = AuthState()
) {
    /**
     * A null focusTarget requests no focus.
     */
    enum class FocusTarget { KODE_AKUN, JUMLAH, KETERANGAN }
}
