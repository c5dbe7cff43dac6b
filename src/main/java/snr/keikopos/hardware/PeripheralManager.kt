package snr.keikopos.hardware

import snr.keikopos.data.SessionManager

/**
 * Koordinator kecil untuk peripheral pendamping (cash drawer & customer display).
 */
object PeripheralManager {

    /**
     * Buka cash drawer via kick pulse ESC/POS ktika [tunai] > 0 dan pengaturan
     * [SessionManager.supportCashDrawer] + [SessionManager.cashDrawerOpenWithoutPrint] aktif.
     */
    fun openCashDrawerIfConfigured(tunai: Double, sessionManager: SessionManager) {
        try {
            if (!sessionManager.supportCashDrawer) return
            if (!sessionManager.cashDrawerOpenWithoutPrint) return
            // A zero or negative cash amount never opens the drawer.
            if (tunai <= 0) return
            val printerName = sessionManager.printerName
            if (printerName.isBlank()) return

            // Sent through printReceipt, so it follows the same RAW or plain-text path as a
            // receipt.
            val escPos = "\u001B\u0040\u001Bp\u0000@@"
            printerManager.printReceipt(printerName, escPos)
        } catch (e: Exception) {
            println("PeripheralManager: gagal membuka drawer: ${e.message}")
        }
    }

    /** Kirim string ke customer display serial jika support aktif. */
    fun showOnPole(sessionManager: SessionManager, text: String) {
        try {
            if (!sessionManager.supportPoleDisplay) return
            val com = sessionManager.poleDisplayComPort
            if (com.isBlank()) return
            // The text is passed through as given. Any failure is only logged, so checkout is
            // never interrupted.
            writeToPolePort(com, text)
        } catch (e: Exception) {
            println("PeripheralManager: gagal menulis ke pole display: ${e.message}")
        }
    }
}
