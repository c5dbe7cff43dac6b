/*
 * Reports window support as always available and delegates opening to RestoOrderWindowManager.
 */
package snr.keikopos.feature.transaksi.resto

import snr.keikopos.desktop.RestoOrderWindowManager

object RestoOrderWindowLauncher {
    fun isSupported(): Boolean = true

    fun openWindow() {
        RestoOrderWindowManager.openWindow()
    }
}
