/*
 * Holds the service ticket screen's state: the loaded tickets, devices and mechanics, the search
 * and status filter, the ticket form, the selected ticket's items, and an item form. Form inputs
 * are kept as strings, such as itemQty defaulting to "1". The default state is loading, with the
 * form, detail and add-item views hidden.
 */
package snr.keikopos.feature.transaksi.service_ticket

import snr.keikopos.db.entities.DeviceCustomerEntity
import snr.keikopos.db.entities.MekanikEntity
import snr.keikopos.db.entities.ServiceTicketEntity
import snr.keikopos.db.entities.TicketItemEntity

/**
 * Being a data class, updates come from copy(), which returns a new instance, and equality
 * compares every field.
 */
data class ServiceTicketUiState(
    val tickets: List<ServiceTicketEntity> = emptyList(),
    val devices: List<DeviceCustomerEntity> = emptyList(),
    val mekanikList: List<MekanikEntity> = emptyList(),
    val isLoading: Boolean = true,
    val searchQuery: String = "",
    val filterStatus: String = "",
    // Form
    val showForm: Boolean = false,
    val editing: ServiceTicketEntity? = null,
    val deviceId: String = "",
    val estimasiBiaya: String = "",
    val estimasiSelesai: String = "",
    val teknisi: String = "",
    val mekanikId: String = "",
    val catatan: String = "",
    val isSaving: Boolean = false,
    // Detail
    val showDetail: Boolean = false,
    val selectedTicket: ServiceTicketEntity? = null,
    val selectedItems: List<TicketItemEntity> = emptyList(),
    // Add item form
    val showAddItem: Boolean = false,
    val editingItem: TicketItemEntity? = null,
    val itemTipeItem: String = "KOMPONEN",
    val itemName: String = "",
    val itemQty: String = "1",
    val itemHarga: String = "",
    val itemMekanikId: String = "",
    // General
    val toast: String? = null,
    val error: String? = null
)
