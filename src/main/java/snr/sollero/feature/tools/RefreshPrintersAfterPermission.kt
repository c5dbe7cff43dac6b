/*
 * Requests permission if missing, then queries and stores available printers in either case,
 * whatever the request's outcome.
 */
package snr.sollero.feature.tools

import androidx.compose.runtime.MutableState
import snr.sollero.hardware.PrinterManager

private fun refreshPrintersAfterPermission(
    printerManager: PrinterManager,
    availablePrinters: MutableState<List<String>>
) {
    if (!printerManager.hasPermissions()) {
        printerManager.requestPermissions()
    }
    availablePrinters.value = printerManager.getAvailablePrinters()
}
