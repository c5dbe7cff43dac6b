package snr.keikopos.feature.transaksi.service_ticket

import snr.keikopos.db.entities.DeviceCustomerEntity
import snr.keikopos.db.entities.MekanikEntity
import snr.keikopos.db.entities.ServiceTicketEntity
import snr.keikopos.db.entities.TicketItemEntity

/** UI state of the service history screen. */
data class ServiceHistoryUiState(
    val tickets:     List<ServiceTicketEntity> = emptyList(),
    val devices:     List<DeviceCustomerEntity> = emptyList(),
    val mekanikList: List<MekanikEntity> = emptyList(),
    val isLoading:   Boolean = true,
    val filterDeviceId: String = "",
    val filterStatus:   String = "",
    val tglAwal: String = "",
    val tglAkhir: String = "",
    val expanded: Set<String> = emptySet(),
    val itemsByTicket: Map<String, List<TicketItemEntity>> = emptyMap(),
    val toast: String? = null,
    val error: String? = null,
)
