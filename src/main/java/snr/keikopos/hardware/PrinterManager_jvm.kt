/*
 * Binds the shared printer-manager factory to the desktop implementation on the JVM.
 */
package snr.keikopos.hardware

actual fun getPrinterManager(): PrinterManager = DesktopPrinterManager()
