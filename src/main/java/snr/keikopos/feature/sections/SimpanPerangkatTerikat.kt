/*
 * Saves an edited terminal id. For the session's own device, the id goes to TerminalIdPerangkat.
 * For any other device, a copy is upserted with a new update time. After that, the list is
 * reloaded from the repository without records flagged deleted, and the dialog closes.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState

import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.models.BoundedDeviceModel
import snr.keikopos.services.TerminalIdPerangkat
import snr.keikopos.shared.repository.AppErrorLog

private suspend fun simpanPerangkatTerikat(
    sessionManager: SessionManager,
    editingDevice: MutableState<BoundedDeviceModel?>,
    editTerminalId: MutableState<String>,
    devices: MutableState<List<BoundedDeviceModel>>,
    showEditDialog: MutableState<Boolean>,
) {
    try {
        val repository = RepositoryHelper.getBoundedDeviceRepository()
        // A null here throws and is caught below, so the dialog stays open, just as on any other
        // failure.
        val device = editingDevice.value!!

        if (device.deviceId == sessionManager.deviceId) {
            TerminalIdPerangkat.simpan(editTerminalId.value)
        } else {
            val updatedDevice = device.copy(
                terminalId = editTerminalId.value,
                updatedAt = System.currentTimeMillis(),
            )
            repository.upsert(updatedDevice)
        }

        val allDevices = repository.getAll()
        devices.value = allDevices.filter { !it.isDeleted }
        showEditDialog.value = false
    } catch (e: Exception) {
        println("Error updating terminal: ${e.message}")
        AppErrorLog.lapor(
            "LAPORAN", "BoundedDeviceSettings",
            "Error updating terminal: ${e.message}", e::class.simpleName
        )
    }
}
