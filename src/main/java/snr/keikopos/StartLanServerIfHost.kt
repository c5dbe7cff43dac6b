package snr.keikopos

import snr.keikopos.data.SessionManager
import snr.keikopos.services.ServerManager

/**
 * Bila terminal ini host LAN (mode LOCAL_LAN dengan IP lokal milik mesin ini sendiri)
 * dan platform mendukung, jalankan server embedded di :8080 secara otomatis.
 */
internal fun startLanServerIfHost(sessionManager: SessionManager) {
    val ipSendiri = sessionManager.localServerIp
    // All four checks must hold; an IP belonging to another machine means this terminal is a
    // client and must not start a server.
    if (sessionManager.operationMode == "LOCAL_LAN" && ipSendiri.isNotBlank() &&
        ServerManager.isSupported() && ServerManager.apakahAlamatMesinSendiri(ipSendiri)
    ) {
        ServerManager.startServer()
        // The logged port 8080 is fixed text here, not read from the server.
        println("[App] host LAN: server embedded siap di http://$ipSendiri:8080 (otomatis)")
    }
}
