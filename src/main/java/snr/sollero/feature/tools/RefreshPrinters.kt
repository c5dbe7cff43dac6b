/*
 * Refreshes printers only when permission is already held; otherwise it just requests permission,
 * leaving the list unchanged until a later call.
 */
package snr.sollero.feature.tools

import androidx.compose.runtime.MutableState
import snr.sollero.hardware.PrinterManager

private fun refreshPrinters(
    printerManager: PrinterManager,
    availablePrinters: MutableState<List<String>>
) {
    if (!printerManager.hasPermissions()) {
        printerManager.requestPermissions()
    } else {
        availablePrinters.value = printerManager.getAvailablePrinters()
    }
}
