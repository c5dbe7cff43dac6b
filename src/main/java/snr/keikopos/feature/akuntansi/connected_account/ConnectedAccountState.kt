/*
 * Holds the screen state for linked accounts: the loaded lists, the loading and saving flags, any
 * pending toast, and the item shown in the edit dialog.
 */
package snr.keikopos.feature.akuntansi.connected_account

import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.ConnectedAccountEntity
import snr.keikopos.global.ToastLevel

/**
 * The defaults describe an empty, idle screen with no dialog open.
 */
data class ConnectedAccountState(
    val allAccounts: List<ConnectedAccountEntity> = emptyList(),
    val allAkun: List<AkunEntity> = emptyList(),
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val toastMessage: String? = null,
    val toastLevel: ToastLevel = ToastLevel.Success,
    val editingItem: ConnectedAccountEntity? = null,
    val isEditMode: Boolean = false,
    val showEditDialog: Boolean = false
)
