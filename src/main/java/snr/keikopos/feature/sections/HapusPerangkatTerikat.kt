/*
 * Soft-deletes one bound device. It writes a copy flagged deleted, with a fresh update time,
 * through the repository, then removes that id from the shown list and resets the count.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import snr.keikopos.db.RepositoryHelper
import snr.keikopos.models.BoundedDeviceModel
import snr.keikopos.shared.repository.AppErrorLog

/**
 * Hapus perangkat terikat secara soft delete: catatan perangkat ditandai
 * isDeleted lalu dikeluarkan dari daftar yang ditampilkan.
 */
private suspend fun hapusPerangkatTerikat(
    device: BoundedDeviceModel,
    devices: MutableState<List<BoundedDeviceModel>>,
    deviceCount: MutableIntState,
) {
    try {
        val repository = RepositoryHelper.getBoundedDeviceRepository()
        val updatedDevice = device.copy(
            isDeleted = true,
            updatedAt = System.currentTimeMillis(),
        )
        repository.upsert(updatedDevice)

        // This runs only after the upsert returns, so a failed write leaves the list unchanged.
        devices.value = devices.value.filter { it.id != device.id }
        deviceCount.intValue = devices.value.size
    } catch (e: Exception) {
        println("Error deleting device: ${e.message}")
        // Errors are only logged, not rethrown, so the caller cannot tell that the delete failed.
        AppErrorLog.lapor(
            "LAPORAN", "BoundedDeviceSettings",
            "Error deleting device: ${e.message}", e::class.simpleName
        )
    }
}
