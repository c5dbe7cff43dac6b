package snr.keikopos.hardware

/** Printer manager platform ini, dipakai bersama peripheral dan printer dapur. */
val printerManager: PrinterManager by lazy { DesktopPrinterManager() }
