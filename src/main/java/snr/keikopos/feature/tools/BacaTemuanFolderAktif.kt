package snr.keikopos.feature.tools

import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.sanitizeTenantFolder
import snr.keikopos.db.maintenance.TemuanDiagnosa
import snr.keikopos.db.maintenance.bacaIsiFolderData
import snr.keikopos.db.maintenance.periksaFolderData
import snr.keikopos.shared.repository.JamServer

/**
 * Dibaca langsung dari isi folder data milik sesi, lalu diperiksa
 * terhadap folder pemilik database yang aktif.
 */
fun bacaTemuanFolderAktif(): List<TemuanDiagnosa> {
    val emailSesi = SessionManager.getInstance().muEmail
    // A blank owner counts as no owner, so null is passed as the owner folder instead of a
    // sanitized empty name.
    val email = DatabaseHelper.getPemilikDb()?.takeIf { it.isNotBlank() }

    val isi = bacaIsiFolderData(emailSesi)
    // The device-to-server clock offset is passed along with the folder contents for checking.
    return periksaFolderData(
        isi,
        emailSesi,
        email?.let { sanitizeTenantFolder(it) },
        JamServer.getSelisihDeviceMs()
    )
}
