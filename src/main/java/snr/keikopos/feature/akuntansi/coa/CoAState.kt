/*
 * Holds one immutable snapshot of a chart-of-accounts screen: the category, group, header and
 * account lists with their grouped display rows, the search and paging values, loading and saving
 * flags, a toast with its level, and the open and edit state of separate account and header
 * dialogs.
 */
package snr.keikopos.feature.akuntansi.coa

import snr.keikopos.db.entities.AkunCategoryEntity
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.global.ToastLevel

/**
 * Every field has a default, so CoAState() starts on page 1 of 1, with 50 accounts per page and no
 * dialog open.
 */
data class CoAState(
    // Data
    val categories: List<AkunCategoryEntity> = emptyList(),
    val groups: List<AkunGroupEntity> = emptyList(),
    val headers: List<AkunHeaderEntity> = emptyList(),
    val allAkun: List<AkunEntity> = emptyList(),

    val groupedItems: List<CoAGroupedItem> = emptyList(),

    // UI state
    val searchQuery: String = "",
    val currentPage: Int = 1,  // Page user saat ini
    val pageSize: Int = 50,    // Jumlah akun per page
    val totalPages: Int = 1,   // Jumlah halaman total
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Success,

    // Dialog state — akun
    val selectedAkun: AkunEntity? = null,
    val isEditing: Boolean = false,
    val showAkunDialog: Boolean = false,

    // Dialog state — header
    val showHeaderDialog: Boolean = false,
    val selectedHeader: AkunHeaderEntity? = null,
    val isEditingHeader: Boolean = false,

    val focusTarget: FocusTarget? = null,
) {
    /**
     * These are the fields that focusTarget can point to.
     */
    enum class FocusTarget { KODE_AKUN, NAMA, NORMAL_POST, SALDO_AWAL }
}
