package snr.sollero.feature.transaksi.resto

import snr.sollero.desktop.RestoOrderWindowManager

object RestoOrderWindowLauncher {
    /**
     * Always true here, so callers can open the window unconditionally.
     */
    fun isSupported(): Boolean = true

    fun openWindow() {
        RestoOrderWindowManager.openWindow()
    }
}
