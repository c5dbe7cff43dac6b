/*
 * Immutable UI state for the journal feature. It groups save progress with toast feedback, the
 * loaded history heads with their search query, and the selected head with its detail rows for the
 * detail dialog.
 */
package snr.keikopos.feature.akuntansi.jurnal

import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.global.ToastLevel

/**
 * Every field has a default, so JurnalUmumState() is an idle state with no editing id, no
 * selection, empty lists, no toast message and ToastLevel.Success.
 */
data class JurnalUmumState(

    // simpan
    val isLoading: Boolean = false,
    val saveSuccess: Boolean = false,
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Success,
    val editingId: String? = null,

    // ── History ───────────────────────────────────────────────
    val riwayatHeads    : List<JurnalHeadEntity>   = emptyList(),
    val isLoadingHistory: Boolean                  = false,
    val searchQuery     : String                   = "",

    // ── Detail view ───────────────────────────────────────────
    val selectedHead   : JurnalHeadEntity?         = null,
    val selectedHeadDetails: List<JurnalDetailEntity>  = emptyList(),
    val showDetailDialog: Boolean                   = false
)
