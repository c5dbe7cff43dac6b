package snr.keikopos.feature.tools

private const val REFRESH_PRINTER_OPTION = "Refresh Daftar Printer"

private val BARCODE_MODE_LABELS = listOf(
    "TSPL (Gap Otomatis)",
    "ESC/POS",
    "SBPL (SATO)",
    "Driver (Windows)"
)

/**
 * Index-matched to BARCODE_MODE_LABELS; both lists must keep the same order and length.
 */
private val BARCODE_MODE_VALUES = listOf(
    "TSPL",
    "ESC_POS",
    "SBPL",
    "DRIVER"
)
