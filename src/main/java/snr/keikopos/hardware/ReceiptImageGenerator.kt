/*
 * Renders a sales receipt as a one-bit AWT image and encodes it as a single ESC/POS raster
 * bit-image command. generateRasterData first adds up a height from the same row and divider steps
 * it later draws. It then allocates a white image of that height and draws the header, transaction
 * info, items, totals and footer top-down, moving one shared y cursor. convertImageToEscPos then
 * packs the finished image into bytes behind a GS v 0 header.
 */
package snr.keikopos.hardware

import java.awt.Color
import java.awt.Font
import java.awt.Graphics2D
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import kotlin.math.abs

import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDecimal
import snr.keikopos.models.JualDetailModel

object ReceiptImageGenerator {

    /**
     * Returns the whole receipt as one raster command. A widthMm of 80 gives 576 dots and any
     * other value gives 384. The DPP and PPN rows appear only when ppnAmount is positive.
     */
    fun generateRasterData(
        storeName: String,
        address: String,
        phone: String,
        npwp: String,
        noTrx: String,
        customerNama: String,
        cartItems: List<JualDetailModel>,
        subtotal: Double,
        discAkhir: Double,
        grandTotal: Double,
        cash: Double,
        card: Double,
        kembali: Double,
        user: String,
        isReprint: Boolean,
        dateTimeStr: String,
        widthMm: Int,
        dpp: Double = 0.0,
        ppnRate: Double = 0.0,
        ppnAmount: Double = 0.0
    ): ByteArray {
        val widthPx = if (widthMm == 80) 576 else 384
        val font = Font("Monospaced", Font.PLAIN, 20)
        val boldFont = Font("Monospaced", Font.BOLD, 28)
        val smallFont = Font("Monospaced", Font.PLAIN, 16)
        
        // Two passes: first estimate the image height, then draw.
        
        // PASS 1: Measure Height
        var currentY = 0
        // Both passes advance the cursor by this amount for every text row and by 20 for every
        // divider, so that the height summed below matches what is drawn.
        val lineSpacing = 30
        
        // Header
        currentY += 40 // Store Name
        currentY += 40 // Below store name
        if (address.isNotBlank()) currentY += lineSpacing
        if (phone.isNotBlank()) currentY += lineSpacing
        if (npwp.isNotBlank()) currentY += lineSpacing
        
        // Divider
        currentY += 20
        
        // Trx Info
        currentY += lineSpacing * 2
        
        // Divider
        currentY += 20
        
        // Items
        cartItems.forEach { item ->
            currentY += lineSpacing // Name
            currentY += lineSpacing // Qty x Price
            // Mirrors the drawing pass, which adds the discount row only for a positive
            // subDiscount; a null counts as 0.0.
            if ((item.subDiscount ?: 0.0) > 0) currentY += lineSpacing // Discount
        }
        
        // Divider
        currentY += 20
        
        // Summary
        currentY += lineSpacing * 6 // Subtotal, PPN etc
        
        // Divider
        currentY += 20
        
        // Footer
        currentY += lineSpacing * 3
        
        // Bottom padding/Cut space
        currentY += 60
        
        // The image is fixed at this height, so anything drawn below it is clipped. Any row added
        // in pass 2 must also be counted in pass 1.
        val height = currentY
        
        // PASS 2: Draw
        val image = BufferedImage(widthPx, height, BufferedImage.TYPE_BYTE_BINARY)
        val g = image.createGraphics()
        g.color = Color.WHITE
        // Fills the image white so that only the text drawn afterwards in black becomes printed
        // dots.
        g.fillRect(0, 0, widthPx, height)
        
        var y = 0
        
        // Centers the text using its width in the given font. Text wider than the image gives a
        // negative x and is cut on both sides. As with every drawString call here, y is the text
        // baseline, not its top.
        fun drawCenteredString(g: Graphics2D, text: String, width: Int, y: Int, font: Font) {
            val fm = g.getFontMetrics(font)
            val x = (width - fm.stringWidth(text)) / 2
            g.font = font
            g.drawString(text, x, y)
        }
        
        fun drawLeftString(g: Graphics2D, text: String, y: Int) {
            g.drawString(text, 0, y)
        }
        
        // Measures with the graphics' current font, so callers must set g.font first, as the bold
        // total row and the small footer do.
        fun drawRightString(g: Graphics2D, text: String, width: Int, y: Int) {
            val fm = g.fontMetrics
            val x = width - fm.stringWidth(text)
            g.drawString(text, x, y)
        }
        
        // 1. Header
        y += 40
        g.font = boldFont
        g.color = Color.BLACK
        drawCenteredString(g, storeName, widthPx, y, boldFont)
        
        y += 40
        g.font = font
        if(address.isNotBlank()) { drawCenteredString(g, address, widthPx, y, font); y += lineSpacing }
        if(phone.isNotBlank()) { drawCenteredString(g, phone, widthPx, y, font); y += lineSpacing }
        if(npwp.isNotBlank()) { drawCenteredString(g, "NPWP: $npwp", widthPx, y, font); y += lineSpacing }
        
        // 2. Divider
        g.font = font
        // Sets the divider length in characters: 48 for width 80 and 32 otherwise, drawn in the
        // plain monospaced font.
        val dash = "-".repeat(if (widthMm == 80) 48 else 32)
        drawLeftString(g, dash, y)
        y += 20
        
        // 3. Trx Details
        drawLeftString(g, "NO. TRX: $noTrx", y)
        y += lineSpacing
        drawLeftString(g, "MEMBER : $customerNama", y)
        y += lineSpacing
        drawLeftString(g, dash, y)
        y += 20
        
        // 4. Items
        cartItems.forEach { item ->
            val namaBarang = item.namaBarang ?: ""
            drawLeftString(g, namaBarang, y)
            y += lineSpacing
            
            // A null qty, satuan, harga or subTotal prints as zero or empty instead of throwing.
            val qtyStr = "${formatDecimal(item.qty ?: 0.0)} ${item.satuan ?: ""}"
            val hargaStr = formatCurrency(item.harga ?: 0.0)
            val subtotalStr = formatCurrency(item.subTotal ?: 0.0)
            
            val line = "  $qtyStr x $hargaStr"
            drawLeftString(g, line, y)
            drawRightString(g, subtotalStr, widthPx, y)
            y += lineSpacing
            
            if ((item.subDiscount ?: 0.0) > 0) {
                val discStr = "(-${formatCurrency(item.subDiscount ?: 0.0)})"
                drawLeftString(g, "    Potongan", y)
                drawRightString(g, discStr, widthPx, y)
                y += lineSpacing
            }
        }
        
        // 5. Divider
        drawLeftString(g, dash, y)
        y += 20
        
        // 6. Summary
        fun drawSummaryLine(label: String, value: String) {
            // Draws the label at the left and its value flush right, then advances the y captured
            // from the enclosing function.
            drawLeftString(g, label, y)
            drawRightString(g, value, widthPx, y)
            y += lineSpacing
        }
        
        drawSummaryLine("SUBTOTAL", formatCurrency(subtotal))
        if (discAkhir > 0) drawSummaryLine("DISC AKHIR", "-${formatCurrency(discAkhir)}")
        
        if (ppnAmount > 0) {
             drawSummaryLine("DPP", formatCurrency(dpp))
             drawSummaryLine("PPN ${ppnRate.toInt()}%", formatCurrency(ppnAmount))
        }
        
        // This bold font applies to both the label and the value of the total row, because
        // drawRightString measures with the current font.
        g.font = boldFont
        if (ppnAmount > 0) {
            drawSummaryLine("TOTAL BAYAR", formatCurrency(grandTotal))
        } else {
            drawSummaryLine("GRAND TOTAL", formatCurrency(grandTotal))
        }
        g.font = font
        
        if (cash > 0) drawSummaryLine("TUNAI", formatCurrency(cash))
        if (card > 0) drawSummaryLine("NON TUNAI", formatCurrency(card))
        
        // A negative change means underpayment. For example, kembali -5000.0 prints KURANG with
        // formatCurrency(5000.0).
        val kembaliLabel = if (kembali >= 0) "KEMBALI" else "KURANG"
        drawSummaryLine(kembaliLabel, formatCurrency(abs(kembali)))
        
        drawLeftString(g, dash, y)
        y += 20
        
        // 7. Footer
        g.font = smallFont
        drawCenteredString(g, "$dateTimeStr  $user", widthPx, y, smallFont)
        y += lineSpacing
        // The reprint row is optional, so the footer takes two or three rows against the three
        // reserved in pass 1.
        if (isReprint) {
            drawCenteredString(g, "** REPRINT **", widthPx, y, smallFont)
            y += lineSpacing
        }
        drawCenteredString(g, "Terima Kasih Atas Kunjungan Anda", widthPx, y, smallFont)
        
        g.dispose()
        
        return convertImageToEscPos(image)
    }

    private fun convertImageToEscPos(image: BufferedImage): ByteArray {
        val width = image.width
        val height = image.height
        
        // GS v 0 m xL xH yL yH d1...dk (Raster mode)
        // Width in bytes = (width + 7) / 8
        
        val widthInBytes = (width + 7) / 8
        val stream = ByteArrayOutputStream()
        
        // Header
        stream.write(0x1D) // GS
        stream.write(0x76) // v
        stream.write(0x30) // 0
        stream.write(0x00) // m
        
        // xL xH (Width in bytes)
        stream.write(widthInBytes % 256)
        // Writes the width in bytes low byte first: 576 dots give 72 bytes, written as 72 then 0.
        stream.write(widthInBytes / 256)
        
        // yL yH (Height in dots)
        stream.write(height % 256)
        // Splits the height in dots the same way: for example, 300 rows are written as 44 then 1.
        stream.write(height / 256)
        
        // Bitmap Data
        for (y in 0 until height) {
            for (xByte in 0 until widthInBytes) {
                var byteVal = 0
                for (bit in 0 until 8) {
                    val x = xByte * 8 + bit
                    if (x < width) {
                        // In a TYPE_BYTE_BINARY image, getRGB returns only black or white, so the
                        // threshold below separates them exactly.
                        val rgb = image.getRGB(x, y)
                        val color = Color(rgb)
                        // Threshold: if brighter than 128 (gray scale) -> white (0), else black (1)
                        val gray = (color.red + color.green + color.blue) / 3
                        if (gray < 128) { // Black on paper
                            // The leftmost pixel of each group of eight goes into the most
                            // significant bit. Bits past the image width stay 0, which leaves them
                            // unprinted.
                            byteVal = byteVal or (1 shl (7 - bit))
                        }
                    }
                }
                // Rows go out top to bottom, widthInBytes bytes each, which matches the data
                // length announced by the header's xL xH yL yH.
                stream.write(byteVal)
            }
        }
        
        return stream.toByteArray()
    }
}
