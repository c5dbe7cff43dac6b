package snr.keikopos.feature.transaksi.resto

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import snr.keikopos.data.AppSettingService
import snr.keikopos.hardware.printerManager

actual fun printKitchenOrder(
    items: List<CartItem>,
    mejaNomor: String?,
    tipeOrder: String,
    namaPelayan: String
) {
    try {
        // Settings are read on every print, so a printer change in settings applies to the next
        // order without restarting.
        val appSet = AppSettingService()
        val printerName = appSet.getKitchenPrinterName()
        // A blank printer name means none is configured; the order is skipped silently apart from
        // the log line.
        if (printerName.isBlank()) {
            println("[KitchenPrinter] Printer belum di-setting di Pengaturan > Peralatan Kasir")
            return
        }

        // \u001b!\u0000 = reset ke ukuran normal
        val cpl = 32
        val line = "-".repeat(cpl)
        val doubleLine = "=".repeat(cpl)
        val now = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date())

        val sb = StringBuilder()

        // Init
        sb.append("\u001b@")                           // Initialize

        // Header "ORDER DAPUR"
        sb.append("\u001ba1")                          // CENTER
        // The space is byte 0x20, which selects double width in ESC !; with 32 columns, only 16
        // double-width characters fit.
        sb.append("\u001b! ")                          // Lebar ganda (ESC ! 0x20)
        sb.append("ORDER DAPUR")
        // Size must be reset before the divider, otherwise the line of 32 dashes would print
        // double width and wrap.
        sb.append("\u001b!\u0000")                     // Reset ke normal size
        sb.append("\n")
        sb.append(line)
        sb.append("\n")

        // Info meta (LEFT align)
        sb.append("\u001ba0")                          // LEFT
        // Bold is switched off right after the table number, so only the table line stands out.
        sb.append("\u001bE\u0001")                     // Bold aktif
        sb.append("Meja    : ${mejaNomor ?: "-"}")
        sb.append("\u001bE\u0000")                     // Bold off
        sb.append("\n")
        sb.append("Tipe    : $tipeOrder")
        sb.append("\n")
        sb.append("Pelayan : $namaPelayan")
        sb.append("\n")
        sb.append("Waktu   : $now")
        sb.append("\n")
        sb.append(line)
        sb.append("\n")

        // Daftar item: qty tebal (ESC E), nama normal
        items.forEach { item ->
            sb.append("\u001bE\u0001")                 // Bold untuk qty
            sb.append("${item.qty}x ")
            sb.append("\u001bE\u0000")                 // Bold off
            sb.append("${item.namaBarang}")
            sb.append("\n")
            if (item.catatan.isNotBlank()) {
                // ESC ! 1 selects the smaller font B; it is reset after the note so the next
                // item's quantity prints at normal size.
                sb.append("\u001b!\u0001")             // Font B untuk NOTE
                sb.append("  NOTE: ${item.catatan}")
                sb.append("\u001b!\u0000")             // Reset
                sb.append("\n")
            }
        }

        // Footer (CENTER)
        sb.append(doubleLine)
        sb.append("\n")
        sb.append("\u001ba1")                          // CENTER
        sb.append("\u001b!\u0001")                     // Font B untuk summary
        sb.append("${items.size} item(s)")
        sb.append("\u001b!\u0000")                     // Reset
        sb.append("\n")

        // Line feed sesuai pengaturan (dibatasi 0-8), lalu potong kertas
        sb.append("\n".repeat(appSet.getKitchenLf().coerceIn(0, 8)))
        sb.append("\u001bi")                           // Cut paper

        // Any failure while printing is caught below and only logged, so a printer error never
        // interrupts the order flow. A file path ("/…" or "file:…") writes the order to that file
        // (a folder: `<folder>/dapur-<waktu>.txt`), as receipts do.
        if (printerName.startsWith("/") || printerName.startsWith("file:")) {
            val tujuan = java.io.File(printerName.removePrefix("file:"))
            val berkas = if (tujuan.isDirectory) java.io.File(tujuan, "dapur-${System.currentTimeMillis()}.txt") else tujuan
            berkas.parentFile?.mkdirs()
            berkas.writeText(sb.toString())
        } else printerManager.printReceipt(printerName, sb.toString())
        println("[KitchenPrinter] Order dicetak ke: $printerName")
    } catch (e: Exception) {
        println("[KitchenPrinter] Error: ${e.message}")
        e.printStackTrace()
    }
}
