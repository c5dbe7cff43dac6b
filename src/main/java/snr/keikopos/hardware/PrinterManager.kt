package snr.keikopos.hardware

/**
 * Abstraction for printing on different platforms.
 */
interface PrinterManager {
    /**
     * Print receipt text to named printer.
     */
    fun printReceipt(printerName: String, data: String)

    /**
     * Return list of available printer names on this platform.
     */
    fun getAvailablePrinters(): List<String>

    /**
     * Check if the app has the permissions required for printing.
     */
    fun hasPermissions(): Boolean

    /**
     * Request the permissions required for printing.
     */
    fun requestPermissions()

    /**
     * Print raw byte data (e.g. for ESC/POS images or commands).
     */
    fun printBitmap(printerName: String, bytes: ByteArray)
}

/** Printer manager of this platform. */
expect fun getPrinterManager(): PrinterManager
