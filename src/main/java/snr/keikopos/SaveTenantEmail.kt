package snr.keikopos

import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.services.JejakSync

/** Muat jejak sync untuk email master, lalu catat email itu sebagai tenant dikenal & aktif bila ada. */
internal fun saveTenantEmail(sessionManager: SessionManager) {
    // Loads the sync trail even when the email is null; only the tenant registration below needs a
    // non-blank email.
    JejakSync.muat(sessionManager.muEmail)
    sessionManager.muEmail?.trim()?.takeIf { it.isNotEmpty() }?.let { email ->
        runCatching {
            val svc = AppSettingService()
            svc.tambahTenantDikenal(email)
            svc.setTenantAktif(email)
        }
    }
}
