/*
 * Holds the service dashboard screen state: the loaded tickets and devices, a loading flag that
 * starts true, the expanded status names, and optional toast and error messages.
 */
package snr.keikopos.feature.transaksi.service_ticket

import snr.keikopos.db.entities.DeviceCustomerEntity
import snr.keikopos.db.entities.ServiceTicketEntity

data class ServiceDashboardUiState(
    val tickets: List<ServiceTicketEntity> = emptyList(),
    val devices: List<DeviceCustomerEntity> = emptyList(),
    val isLoading: Boolean = true,
    /** Set of expanded status names. Default: semua kolaps. */
    val expandedStatus: Set<String> = emptySet(),
    val toast: String? = null,
    val error: String? = null
)
