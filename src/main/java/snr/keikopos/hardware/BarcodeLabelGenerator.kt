package snr.keikopos.hardware

import java.awt.Color
import java.awt.Font
import java.awt.FontMetrics
import java.awt.Graphics2D
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * Generates barcode label images and converts them to ESC/POS raster format
 * for printing on thermal label printers.
 *
 * Uses pure Java 2D (java.awt) — no external barcode library required.
 * Implements Code128 barcode rendering.
 *
 * Label layout:
 * ┌──────────────────────────┐
 * │       Store Name         │  (optional, small font)
 * │    Product Name          │  (bold, larger font)
 * │  ║║║ ║ ║║║ ║║  barcode │
 * │    1234567890123         │  (small font below barcode)
 * │          NZ$12.50        │  (price, bold)
 * └──────────────────────────┘
 */
object BarcodeLabelGenerator {

    // Quiet zone in pixels (minimum recommended 10x module width)
    private const val QUIET_ZONE = 12
    // Minimum bar width in pixels for reliable scanning
    private const val MIN_BAR_WIDTH = 2
    // Barcode height as fraction of label height
    private const val BARCODE_HEIGHT_FRACTION = 0.45f

    /**
     * Generate a single label image as ESC/POS raster bytes.
     *
     * @param productName Product name to display above the barcode
     * @param barcodeCode Barcode data (EAN-13, UPC-A, Code128, or other)
     * @param price Formatted price string (e.g. "NZ$12.50"), blank to omit
     * @param storeName Optional store name at top
     * @param labelSize Physical label dimensions
     * @return ESC/POS raster bytes ready to send to the printer
     */
    fun generateSingleLabel(
        productName: String,
        barcodeCode: String,
        price: String,
        storeName: String = "",
        labelSize: LabelSize = LabelSize.DEFAULT
    ): ByteArray {
        val image = renderLabel(productName, barcodeCode, price, storeName, labelSize)
        return convertImageToRasterBytes(image)
    }

    /**
     * Generate multi-column label bytes. Each column is a separate label.
     * For 3-wide printing, all labels are rendered side-by-side into one wide image
     * then converted to raster.
     *
     * @param items List of label items to render (one per label)
     * @param storeName Optional store name
     * @param labelSize Physical label dimensions per column
     * @return ESC/POS raster bytes
     */
    fun generateMultiLabel(
        items: List<LabelItem>,
        storeName: String = "",
        labelSize: LabelSize = LabelSize.DEFAULT
    ): ByteArray {
        // An empty list gives zero bytes, so nothing is sent to the printer.
        if (items.isEmpty()) return byteArrayOf()

        // A columnsPerRow of zero or less is handled as a single column.
        if (labelSize.columnsPerRow <= 1) {
            // Single column — just concatenate individual labels
            val baos = ByteArrayOutputStream()
            for (item in items) {
                val labelBytes = generateSingleLabel(
                    item.productName, item.barcodeCode,
                    if (item.showPrice) item.price else "",
                    storeName, labelSize
                )
                baos.write(labelBytes)
            }
            return baos.toByteArray()
        }

        // Multi-column — render all labels into one wide image
        val baos = ByteArrayOutputStream()
        val cols = labelSize.columnsPerRow
        // Every chunk holds at most cols items; a short last row still uses a full-width image,
        // leaving blank label slots on the right.
        for (rowItems in items.chunked(cols)) {
            val rowImage = renderLabelRow(rowItems, storeName, labelSize, cols)
            val rasterBytes = convertImageToRasterBytes(rowImage)
            baos.write(rasterBytes)
        }
        return baos.toByteArray()
    }

    /**
     * Render a single label to a BufferedImage.
     */
    private fun renderLabel(
        productName: String,
        barcodeCode: String,
        price: String,
        storeName: String,
        labelSize: LabelSize
    ): BufferedImage {
        val w = labelSize.widthPx
        val h = labelSize.heightPx
        val image = BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY)
        val g = image.createGraphics()

        // Fill white background
        g.color = Color.WHITE
        g.fillRect(0, 0, w, h)
        g.color = Color.BLACK

        // Scale factor for 33×19mm labels — maximize barcode area
        val isSmall33x19 = labelSize.widthMm == 33 && labelSize.heightMm == 19
        val scaleY = if (isSmall33x19) 0.9f else 1.0f

        // Calculate content area with minimal padding
        val padTop = 3
        // For 33x19 mm labels the content block is 90% of the height, centered vertically; for all
        // other sizes contentTop is 0.
        val contentTop = (h - (h * scaleY).toInt()) / 2
        val contentHeight = (h * scaleY).toInt()

        // Fonts
        val nameFont = Font(Font.SANS_SERIF, Font.BOLD, labelSize.nameFontSize)
        val codeFont = Font(Font.SANS_SERIF, Font.PLAIN, labelSize.codeFontSize)
        val priceFont = Font(Font.SANS_SERIF, Font.BOLD, labelSize.priceFontSize)
        val storeFont = Font(Font.SANS_SERIF, Font.PLAIN, labelSize.storeFontSize)

        var y = contentTop + padTop

        // Draw store name (optional, only for larger labels)
        if (storeName.isNotBlank()) {
            g.font = storeFont
            drawCentered(g, storeName, y + g.fontMetrics.ascent, w)
            // Each label line moves y down by the line height plus 2 px, so the next baseline sits
            // below this text.
            y += g.fontMetrics.height + 2
        }

        // Draw product name (bold) — reduce font for small labels
        val nameFt = if (isSmall33x19) Font(Font.SANS_SERIF, Font.BOLD, 10) else nameFont
        g.font = nameFt
        val maxTextWidth = w - QUIET_ZONE * 2
        val fmName = g.fontMetrics
        var displayName = productName
        // Characters are dropped from the end until the name fits between the quiet zones; an
        // empty string always fits, so the loop always ends.
        while (fmName.stringWidth(displayName) > maxTextWidth) {
            displayName = displayName.dropLast(1)
        }
        if (displayName != productName) {
            // Make room for the ellipsis
            while (fmName.stringWidth(displayName + "..") > maxTextWidth && displayName.length > 1) {
                displayName = displayName.dropLast(1)
            }
            displayName += ".."
        }
        y += g.fontMetrics.ascent
        drawCentered(g, displayName, y, w)
        // The gap under the name is smaller on 33x19 mm labels to leave more height for the
        // barcode.
        y += if (isSmall33x19) 1 else 3

        // Calculate barcode area
        val bottomTextHeight = if (price.isNotBlank()) 24 else 16
        val barcodeStartY = y
        val remainingHeight = h - y - bottomTextHeight
        // The barcode is kept at least 25 px tall even when the text above has used up the height,
        // so it may overlap the number and price drawn at h - 5.
        val barcodeHeight = maxOf(25, remainingHeight.coerceAtMost((h * 0.55f).toInt()))

        // Encode and draw barcode
        val barcodeBits = encodeCode128(barcodeCode)
        drawBarcode(g, barcodeBits, barcodeStartY, barcodeHeight, w)

        // Draw barcode number + price near the bottom edge
        val textY = h - 5

        // Barcode number (small, left)
        g.font = codeFont
        g.drawString(barcodeCode, QUIET_ZONE, textY)

        // Price (bold, right)
        if (price.isNotBlank()) {
            g.font = Font(Font.SANS_SERIF, Font.BOLD, codeFont.size + 2)
            val fm = g.fontMetrics
            val priceX = w - fm.stringWidth(price) - QUIET_ZONE
            g.drawString(price, priceX, textY)
        }

        g.dispose()
        return image
    }

    /**
     * Returns the text as is; no truncation is applied.
     */
    private fun truncateText(text: String, maxChars: Int): String {
        return text
    }

    /**
     * Draw text centered horizontally.
     */
    private fun drawCentered(g: Graphics2D, text: String, y: Int, labelWidth: Int) {
        val fm: FontMetrics = g.fontMetrics
        val x = (labelWidth - fm.stringWidth(text)) / 2
        g.drawString(text, maxOf(x, 0), y)
    }

    /**
     * Encode a string to Code128 barcode bit pattern.
     * Supports printable ASCII; other characters are encoded as a space.
     */
    private fun encodeCode128(input: String): List<Int> {
        // With no data, six bars of width 2 are returned in place of a real symbol, so the label
        // still gets a block where the barcode goes.
        if (input.isEmpty()) return listOf(2, 2, 2, 2, 2, 2)

        val patterns = mapOf(
            '0' to "123122", '1' to "123221", '2' to "223211", '3' to "221132",
            '4' to "221231", '5' to "213212", '6' to "223112", '7' to "312131",
            '8' to "311222", '9' to "321122", 'A' to "111323", 'B' to "131123",
            'C' to "131321", 'D' to "112313", 'E' to "132113", 'F' to "132311",
            'G' to "211313", 'H' to "231113", 'I' to "231311", 'J' to "112133",
            'K' to "112331", 'L' to "132131", 'M' to "113123", 'N' to "113321",
            'O' to "133121", 'P' to "313121", 'Q' to "211331", 'R' to "231131",
            'S' to "213113", 'T' to "213311", 'U' to "213131", 'V' to "311123",
            'W' to "311321", 'X' to "331121", 'Y' to "312113", 'Z' to "312311",
            'a' to "121124", 'b' to "121421", 'c' to "141122", 'd' to "141221",
            'e' to "112214", 'f' to "112412", 'g' to "122114", 'h' to "122411",
            'i' to "142112", 'j' to "142211", 'k' to "241211", 'l' to "221114",
            'm' to "413111", 'n' to "241112", 'o' to "134111", 'p' to "111242",
            'q' to "121142", 'r' to "121241", 's' to "114212", 't' to "124112",
            'u' to "124211", 'v' to "411212", 'w' to "421112", 'x' to "421211",
            'y' to "212141", 'z' to "214121",
            ' ' to "212222", '!' to "222122", '"' to "222221", '#' to "121223",
            '$' to "121322", '%' to "131222", '&' to "122213", '\'' to "122312",
            '(' to "132212", ')' to "221213", '*' to "221312", '+' to "231212",
            ',' to "112232", '-' to "122132", '.' to "122231", '/' to "113222",
            ':' to "321221", ';' to "312212", '<' to "322112", '=' to "322211",
            '>' to "212123", '?' to "212321", '@' to "232121", '[' to "332111",
            '\\' to "314111", ']' to "221411", '^' to "431111", '_' to "111224",
            '`' to "111422", '{' to "412121", '|' to "111143", '}' to "111341",
            '~' to "131141"
        )

        val startPattern = "211214"
        // The stop pattern has seven widths, so it ends on a bar and the total width count stays
        // odd, keeping bars on even indexes.
        val stopPattern = "2331112"

        val rawBits = mutableListOf<Int>()

        // Start
        for (c in startPattern) rawBits.add(c - '0')

        // Data + checksum
        var checkSum = 104 // START_B
        for ((index, c) in input.withIndex()) {
            val pattern = patterns[c] ?: patterns[' ']!!
            // The checksum uses the Code128 set B value (code minus 32), matching the pattern
            // picked for the character; a character outside printable ASCII is drawn as a space
            // and weighted as value 0.
            val charValue = if (c.code >= 32 && c.code <= 126) c.code - 32 else 0
            // Each data value is weighted by its 1-based position, e.g. "AB" gives 104 + 33*1 +
            // 34*2 = 206, and 206 % 103 = 0 selects "212222".
            checkSum += charValue * (index + 1)
            for (pc in pattern) rawBits.add(pc - '0')
        }

        // Checksum
        val checkPattern = getPatternForValue(checkSum % 103)
        if (checkPattern != null) {
            for (pc in checkPattern) rawBits.add(pc - '0')
        }

        // Stop
        for (c in stopPattern) rawBits.add(c - '0')

        return rawBits
    }

    private fun getPatternForValue(value: Int): String? {
        val values = arrayOf(
            "212222", "222122", "222221", "121223", "121322", "131222",
            "122213", "122312", "132212", "221213", "221312", "231212",
            "112232", "122132", "122231", "113222", "123122", "123221",
            "223211", "221132", "221231", "213212", "223112", "312131",
            "311222", "321122", "321221", "312212", "322112", "322211",
            "212123", "212321", "232121", "111323", "131123", "131321",
            "112313", "132113", "132311", "211313", "231113", "231311",
            "112133", "112331", "132131", "113123", "113321", "133121",
            "313121", "211331", "231131", "213113", "213311", "213131",
            "311123", "311321", "331121", "312113", "312311", "332111",
            "314111", "221411", "431111", "111224", "111422", "121124",
            "121421", "141122", "141221", "112214", "112412", "122114",
            "122411", "142112", "142211", "241211", "221114", "413111",
            "241112", "134111", "111242", "121142", "121241", "114212",
            "124112", "124211", "411212", "421112", "421211", "212141",
            "214121", "412121", "111143", "111341", "131141",
            "114113", "114311", "411113", "411311", "113141", "114131",
            "311141", "411131"
        )
        return values.getOrNull(value)
    }

    /**
     * Draw barcode bits onto graphics context.
     */
    private fun drawBarcode(g: Graphics2D, barWidths: List<Int>, startY: Int, height: Int, labelWidth: Int) {
        if (barWidths.isEmpty()) return

        val totalModules = barWidths.sum()
        val availableWidth = labelWidth - QUIET_ZONE * 2
        // Bars are scaled by a whole number of pixels so every module has the same width; if the
        // symbol is wider than the space between quiet zones, the width falls to 1 px and the bars
        // run past the right quiet zone.
        val scaledBarWidth = maxOf(1, availableWidth / totalModules)
        val actualTotalWidth = totalModules * scaledBarWidth

        // The remainder left after integer scaling is split evenly on both sides, centering the
        // barcode within the quiet zones.
        var x = QUIET_ZONE + (labelWidth - QUIET_ZONE * 2 - actualTotalWidth) / 2

        for ((index, modules) in barWidths.withIndex()) {
            val width = modules * scaledBarWidth
            // Code128: alternating bars (even index) and spaces (odd index)
            if (index % 2 == 0) {
                g.fillRect(x, startY, width, height)
            }
            x += width
        }
    }

    /**
     * Render a row of labels side-by-side for multi-column printing.
     */
    private fun renderLabelRow(
        items: List<LabelItem>,
        storeName: String,
        labelSize: LabelSize,
        cols: Int
    ): BufferedImage {
        val singleW = labelSize.widthPx
        val h = labelSize.heightPx
        val gapPx = 2 // 2px gap between labels
        // A row is cols labels with a gap after every label but the last, e.g. 3 labels of 200 px
        // give 200*3 + 2*2 = 604 px.
        val totalW = (singleW * cols + gapPx * (cols - 1))

        val image = BufferedImage(totalW, h, BufferedImage.TYPE_BYTE_BINARY)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, totalW, h)

        for ((i, item) in items.withIndex()) {
            // Each label starts one label width plus one gap after the previous label.
            val offsetX = i * (singleW + gapPx)
            val labelImage = renderLabel(
                item.productName, item.barcodeCode,
                if (item.showPrice) item.price else "",
                storeName, labelSize
            )
            g.drawImage(labelImage, offsetX, 0, null)

            // Draw separator line between labels
            if (i < items.size - 1) {
                // The separator falls inside the gap, 1 px after the label's right edge for a 2 px
                // gap.
                val sepX = offsetX + singleW + gapPx / 2
                g.color = Color.LIGHT_GRAY
                g.fillRect(sepX, 0, 1, h)
                // The colour is set back after drawing the separator, though drawImage does not
                // use it.
                g.color = Color.WHITE
            }
        }

        g.dispose()
        return image
    }

    /**
     * Render a label image to PNG bytes for UI preview (non-thermal).
     */
    fun renderPreviewPng(
        productName: String,
        barcodeCode: String,
        price: String,
        storeName: String = "",
        labelSize: LabelSize = LabelSize.DEFAULT
    ): ByteArray {
        // For multi-column, render one row of the same label
        val image = if (labelSize.columnsPerRow > 1) {
            // The preview repeats the same label in every column so it shows a full row.
            val items = (1..labelSize.columnsPerRow).map {
                LabelItem(productName, barcodeCode, price, price.isNotBlank())
            }
            renderLabelRow(items, storeName, labelSize, labelSize.columnsPerRow)
        } else {
            renderLabel(productName, barcodeCode, price, storeName, labelSize)
        }
        val baos = ByteArrayOutputStream()
        // The bytes come from ImageIO's PNG writer; if it finds no writer it returns false, and
        // the stream, and the result, are left empty.
        ImageIO.write(image, "png", baos)
        return baos.toByteArray()
    }

    /** Render satu baris label [items] (multi-kolom) ke PNG. */
    fun renderRowPng(items: List<LabelItem>, storeName: String, labelSize: LabelSize): ByteArray {
        val image = renderLabelRow(items, storeName, labelSize, labelSize.columnsPerRow.coerceAtLeast(1))
        val baos = ByteArrayOutputStream()
        ImageIO.write(image, "png", baos)
        return baos.toByteArray()
    }

    /**
     * Convert BufferedImage to ESC/POS raster bitmap bytes (GS v 0).
     */
    private fun convertImageToRasterBytes(image: BufferedImage): ByteArray {
        val width = image.width
        val height = image.height
        // Each raster row is padded to whole bytes, so a 250 px wide image sends 32 bytes (256
        // dots) per row; the 6 padding bits stay 0 (white).
        val widthInBytes = (width + 7) / 8
        val baos = ByteArrayOutputStream()

        // GS v 0 command
        baos.write(0x1D) // GS
        baos.write(0x76) // v
        baos.write(0x30) // 0
        baos.write(0x00) // normal density
        // Width and height go little-endian as low byte then high byte, e.g. 300 rows is written
        // as 44 then 1 (44 + 1*256).
        baos.write(widthInBytes % 256) // xL
        baos.write(widthInBytes / 256)  // xH
        baos.write(height % 256)        // yL
        baos.write(height / 256)        // yH

        for (y in 0 until height) {
            for (xByte in 0 until widthInBytes) {
                var byteValue = 0
                for (bit in 0 until 8) {
                    val x = xByte * 8 + bit
                    if (x < width) {
                        // Only the low (blue) byte is tested; on the TYPE_BYTE_BINARY images
                        // rendered here every pixel reads back as pure black or pure white, so any
                        // one channel decides.
                        val rgb = image.getRGB(x, y) and 0xFF
                        val isBlack = rgb < 128
                        if (isBlack) {
                            // Bit 7 is the leftmost dot of each byte, so x = xByte*8 + 0 sets 0x80
                            // and x = xByte*8 + 7 sets 0x01.
                            byteValue = byteValue or (1 shl (7 - bit))
                        }
                    }
                }
                baos.write(byteValue)
            }
        }

        return baos.toByteArray()
    }
}
