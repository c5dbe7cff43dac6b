/*
 * Holds one immutable snapshot of the device screen state: the loaded device and customer lists,
 * the loading and search flags, and the open form's fields with its saving, toast and error
 * results.
 */
package snr.keikopos.feature.master

import snr.keikopos.db.entities.CustomerEntity
import snr.keikopos.db.entities.DeviceCustomerEntity

/**
 * Every field has a default, so DeviceUiState() is an empty, closed form with tipeDevice preset to
 * "HP"; updates go through copy, as searchDevices does when it replaces only devices.
 */
data class DeviceUiState(
    val devices: List<DeviceCustomerEntity> = emptyList(),
    val customers: List<CustomerEntity> = emptyList(),
    val isLoading: Boolean = false,
    val searchQuery: String = "",

    val showForm: Boolean = false,
    val editing: DeviceCustomerEntity? = null,

    val customerKode: String = "",
    val tipeDevice: String = "HP",
    val merek: String = "",
    val model: String = "",
    val serialNumber: String = "",
    val kondisiMasuk: String = "",
    val keluhan: String = "",
    val kelengkapan: String = "",
    val catatan: String = "",

    val noPolisi: String = "",
    val noRangka: String = "",
    val noMesin: String = "",
    val kmTerakhir: String = "",

    val isSaving: Boolean = false,
    val toast: String? = null,
    val error: String? = null,
)
