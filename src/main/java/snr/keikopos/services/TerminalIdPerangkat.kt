/*
 * Stores a new terminal ID for this device. It trims the input and rejects blank input. When the
 * session has a device ID, it upserts that device's bounded-device row with the new ID, marked
 * active and unsynced. It then writes the ID to the session and the app settings, and starts an
 * immediate sync.
 */
package snr.keikopos.services

import snr.keikopos.getPlatform
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.models.BoundedDeviceModel

/**
 * Simpan TERMINAL ID perangkat.
 */
object TerminalIdPerangkat {
    fun idBarisPerangkat(deviceId: String): String {
        // Builds the row key from the device ID, so device "abc" gets row id "BND-abc".
        return "BND-${deviceId}"
    }

    suspend fun simpan(terminalIdBaru: String): Boolean {
        val sesi = SessionManager.getInstance()
        val id = terminalIdBaru.trim()
        if (id.isBlank()) return false

        val deviceId = sesi.deviceId
        // With a blank session device ID no row is written, but the session and settings are still
        // updated and true is returned.
        if (deviceId.isNotBlank()) {
            val repo = RepositoryHelper.getBoundedDeviceRepository()
            val lama = repo.getByDeviceId(deviceId)
            val dasar = lama ?: BoundedDeviceModel(
                id = idBarisPerangkat(deviceId),
                deviceId = deviceId,
                terminalId = id,
                deviceName = getPlatform().name,
                hardwareId = sesi.hardwareId,
                active = true
            )
            // The copy always overwrites the terminal ID and sets synced to false so the sync
            // picks the row up. A stored hardware ID survives only when the session's hardware ID
            // is blank.
            repo.upsert(
                dasar.copy(
                    terminalId = id,
                    deviceName = dasar.deviceName ?: getPlatform().name,
                    hardwareId = sesi.hardwareId.ifBlank { dasar.hardwareId },
                    active = true,
                    updatedAt = System.currentTimeMillis(),
                    synced = false
                )
            )
        }

        // Simpan juga ke sesi dan pengaturan aplikasi, lalu picu sinkronisasi.
        sesi.setTerminalId(id)
        AppSettingService().setTerminalId(id)
        BackgroundSyncManager.triggerImmediateSync()
        return true
    }
}
