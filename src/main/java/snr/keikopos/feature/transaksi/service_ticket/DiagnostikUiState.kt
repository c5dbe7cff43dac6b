/*
 * Immutable snapshot of the diagnostic checklist screen: loaded tickets and devices, the selected
 * ticket and device, their checklist items, and the add or edit form fields with saving and
 * message flags.
 */
package snr.keikopos.feature.transaksi.service_ticket

import snr.keikopos.db.entities.DeviceCustomerEntity
import snr.keikopos.db.entities.DiagnostikChecklistEntity
import snr.keikopos.db.entities.ServiceTicketEntity

/**
 * The defaults describe the first render: loading is already on, no form is shown, and the result
 * field starts at "NORMAL".
 */
data class DiagnostikUiState(
    val tickets: List<ServiceTicketEntity> = emptyList(),
    val devices: List<DeviceCustomerEntity> = emptyList(),
    val isLoading: Boolean = true,
    val searchQuery: String = "",
    val selectedTicket: ServiceTicketEntity? = null,
    val selectedDevice: DeviceCustomerEntity? = null,
    val items: List<DiagnostikChecklistEntity> = emptyList(),
    val showForm: Boolean = false,
    val editing: DiagnostikChecklistEntity? = null,
    val formKomponen: String = "",
    val formHasil: String = "NORMAL",
    val formCatatan: String = "",
    val isSaving: Boolean = false,
    val toast: String? = null,
    val error: String? = null,
)
