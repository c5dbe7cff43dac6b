/*
 * Holds the immutable screen state for recording operational costs: busy flags, the transaction
 * being edited with its chosen cost item, the filtered and paged history with its total, a pending
 * toast, a field to focus and the auth state. As a data class, it is changed by copying with new
 * values.
 */
package snr.keikopos.feature.transaksi.biaya_operasional

import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BiayaModel
import snr.keikopos.models.BiayaOperasionalModel

/**
 * Defaults start on page 1 of 1, with the history filter set to the first entry of
 * historyDateOptions and no toast or focus pending.
 */
data class BiayaOperasionalState(
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isSearching: Boolean = false,
    val showHistory: Boolean = false,
    val isCardPayment: Boolean = false,

    val biayaTrx: BiayaOperasionalModel = BiayaOperasionalModel(""),
    val selectedBiaya: BiayaModel? = null,
    val historyList: List<BiayaOperasionalModel> = emptyList(),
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
     * Names the input fields that a focus request can point at; focusTarget is null by default.
     */
    enum class FocusTarget { KODE_BIAYA, JUMLAH, TUNAI, NON_TUNAI, KETERANGAN }
}
