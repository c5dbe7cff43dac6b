/*
 * Sends receipts and PNG bitmaps to desktop printers through the Java Print Service API. Both
 * print methods pick a printer by exact name, or else the first one the system lists. printReceipt
 * reads an app setting to choose its path. With raw support on, it sends the receipt string as raw
 * bytes, and if the service refuses it, falls back to stripping the ESC/POS control sequences and
 * drawing the rest as text on a page. Errors are logged to stdout and swallowed, never rethrown.
 */
package snr.keikopos.hardware

class DesktopPrinterManager : PrinterManager {

    private fun stripEscPosCodes(text: String): String {
        val result = StringBuilder()
        var i = 0
        val len = text.length

        while (i < len) {
            val char = text[i]
            if (char == '\u001B') { // ESC command
                i++
                if (i < len) {
                    val command = text[i].code
                    i++
                    // Basic heuristic for common ESC/POS commands
                    val params =
                            when (command) {
                                0x40 -> 0 // @
                                0x61, 0x45, 0x47, 0x2D, 0x64 -> 1 // a, E, G, -, d
                                0x21 -> 1 // !
                                0x69, 0x6D -> 0 // i, m
                                0x70 -> 3 // p (pulse)
                                in 0x30..0x3F -> 0 // 0-?
                                else -> 1 // Unknown, assume 1 param to be safe
                            }
                    // This can push i past len; the while condition then ends the loop, so a
                    // sequence cut short at the end is dropped rather than causing an index error.
                    i += params
                }
            } else if (char == '\u001D') { // GS command
                i++
                if (i < len) {
                    val command = text[i].code
                    i++
                    val params =
                            when (command) {
                                0x6D -> 0 // m (cut)
                                0x21 -> 1 // !
                                // 0x21 also falls inside the range below, but when takes the first
                                // matching branch; both give one parameter.
                                0x70 -> 3 // p
                                in 0x20..0x2F -> 1 // space../
                                else -> 1
                            }
                    i += params
                }
            } else {
                result.append(char)
                i++
            }
        }
        return result.toString()
    }

    /**
     * Draws everything on a single page. Any page index after 0 answers NO_SUCH_PAGE, so text
     * below the printable area is lost rather than moved to a second page.
     */
    private fun createTextPrintable(text: String): java.awt.print.Printable {
        return java.awt.print.Printable { graphics, pageFormat, pageIndex ->
            if (pageIndex > 0) {
                return@Printable java.awt.print.Printable.NO_SUCH_PAGE
            }

            val g2d = graphics as java.awt.Graphics2D
            g2d.color = java.awt.Color.BLACK
            val fontSize = 10
            val font = java.awt.Font("Monospaced", java.awt.Font.PLAIN, fontSize)
            g2d.font = font

            // Used only to measure string widths for the wrapping below.
            val frc = java.awt.font.FontRenderContext(g2d.transform, true, true)
            val lineHeight = g2d.fontMetrics.height.toDouble()
            // A 10-unit inset on each side, which is why 20 is taken off the usable width.
            val marginX = pageFormat.imageableX + 10.0
            val marginY = pageFormat.imageableY + 10.0
            val maxLineWidth = pageFormat.imageableWidth - 20.0

            // The first baseline sits one line height below the top margin.
            var y = marginY + lineHeight

            val lines = text.split("\n")
            for (line in lines) {
                // The bottom check runs once per source line, before that line's wrapped pieces
                // are drawn.
                if (y > pageFormat.imageableHeight + pageFormat.imageableY) break

                // Simple word wrapping if line is too long
                var currentLine = ""
                val words = line.split(" ")
                for (word in words) {
                    val testLine = if (currentLine.isEmpty()) word else "$currentLine $word"
                    val bounds = font.getStringBounds(testLine, frc)
                    // Greedy wrapping: when adding the word would overflow, the line built so far
                    // is drawn and a new line starts with that word.
                    if (bounds.width > maxLineWidth) {
                        if (currentLine.isNotEmpty()) {
                            g2d.drawString(currentLine, marginX.toInt(), y.toInt())
                            y += lineHeight
                            currentLine = word
                        } else {
                            // Single word too long, just print it (will be cut off)
                            currentLine = word
                        }
                    } else {
                        currentLine = testLine
                    }
                }
                if (currentLine.isNotEmpty()) {
                    g2d.drawString(currentLine, marginX.toInt(), y.toInt())
                }
                // Runs for every source line, so blank lines still use one line of height.
                y += lineHeight
            }

            java.awt.print.Printable.PAGE_EXISTS
        }
    }

    /**
     * Wraps the Printable in a service-formatted doc so the print service drives rendering. The
     * attribute set is empty, so the service's defaults apply.
     */
    private fun printWithPrintable(
            service: javax.print.PrintService,
            text: String
    ) {
        val printable = createTextPrintable(text)
        val doc =
                javax.print.SimpleDoc(
                        printable,
                        javax.print.DocFlavor.SERVICE_FORMATTED.PRINTABLE,
                        null
                )
        val attributes =
                javax.print.attribute.HashPrintRequestAttributeSet()
        val job = service.createPrintJob()
        job.print(doc, attributes)
    }

    override fun printReceipt(printerName: String, data: String) {
        try {
            val services = javax.print.PrintServiceLookup.lookupPrintServices(null, null)
            // If no name matches exactly, the first listed printer is used, so a stale name still
            // prints as long as any printer exists.
            val service = services.find { it.name == printerName } ?: services.firstOrNull()
            if (service == null) throw Exception("No printer found")

            val session = snr.keikopos.data.AppSettingService()
            val supportRaw = session.isPrinterSupportRaw()

            if (supportRaw) {
                try {
                    // Try RAW ESC/POS first
                    val bytes = data.toByteArray(Charsets.ISO_8859_1)
                    val doc =
                            javax.print.SimpleDoc(
                                    bytes,
                                    javax.print.DocFlavor.BYTE_ARRAY.AUTOSENSE,
                                    null
                            )
                    val job = service.createPrintJob()
                    // Only a PrintException from this raw attempt leads to the text fallback;
                    // other exceptions go to the outer catch.
                    job.print(doc, null)
                    println("Printing ESC/POS RAW to ${service.name} success")
                    return
                } catch (flavorEx: javax.print.PrintException) {
                    println(
                            "Printer ${service.name} doesn't support BYTE_ARRAY, falling back to plain text: ${flavorEx.message}"
                    )
                    // Strip ESC/POS codes and try plain text
                    val plainText = stripEscPosCodes(data)
                    printWithPrintable(service, plainText)
                    println("Printing plain text (fallback) to ${service.name} success")
                    return
                }
            } else {
                // Plain text printing
                val plainText = stripEscPosCodes(data)
                printWithPrintable(service, plainText)
                println("Printing plain text to ${service.name} success")
            }
        } catch (e: Exception) {
            println("Failed to print to $printerName: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Sends the bytes unchanged as PNG to the same kind of printer choice; the service decides
     * whether it accepts that format.
     */
    override fun printBitmap(printerName: String, bytes: ByteArray) {
        try {
            val services = javax.print.PrintServiceLookup.lookupPrintServices(null, null)
            val service = services.find { it.name == printerName } ?: services.firstOrNull()
            if (service == null) throw Exception("No printer found")

            // Standard PNG mode
            val doc =
                    javax.print.SimpleDoc(
                            bytes,
                            javax.print.DocFlavor.BYTE_ARRAY.PNG,
                            null
                    )
            val job = service.createPrintJob()
            job.print(doc, null)

            println("Printing bitmap to ${service.name} success")
        } catch (e: Exception) {
            println("Failed to print bitmap to $printerName: ${e.message}")
            e.printStackTrace()
        }
    }

    override fun getAvailablePrinters(): List<String> {
        // Any lookup failure returns an empty list instead of throwing.
        return try {
            javax.print.PrintServiceLookup.lookupPrintServices(null, null).map { it.name }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Desktop printing needs no runtime permission here, so this is always true and the request
     * method does nothing.
     */
    override fun hasPermissions(): Boolean = true

    override fun requestPermissions() {}
}
