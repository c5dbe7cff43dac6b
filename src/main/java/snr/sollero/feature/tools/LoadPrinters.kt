/*
 * Replaces the printer list only while Bluetooth permission is held; without it the list keeps its
 * old value and no permission is requested.
 */
package snr.sollero.feature.tools

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import snr.sollero.hardware.PrinterManager

private fun loadPrinters(
    printerManager: PrinterManager,
    hasBluetoothPermission: State<Boolean>,
    availablePrinters: MutableState<List<String>>
) {
    if (hasBluetoothPermission.value) {
        availablePrinters.value = printerManager.getAvailablePrinters()
    }
}
