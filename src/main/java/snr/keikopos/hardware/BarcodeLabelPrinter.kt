/*
 * Turns product data into barcode labels and sends them to the barcode printer named in app
 * settings. printLabels and its product wrappers build one raster byte stream and send it as text.
 * printBarcodeItems instead renders one PNG per label row, then either writes those images into a
 * PDF file or sends each image to a system printer. Only printBarcodeItems reports its outcome,
 * through its returned count and lastError.
 */
package snr.keikopos.hardware

import snr.keikopos.data.AppSettingService
import snr.keikopos.global.formatInputNumber

class BarcodeLabelPrinter(
    private val appSettingService: AppSettingService = AppSettingService(),
    private val printerManager: PrinterManager = getPrinterManager()
) {
    
    /**
     * The size is read from settings on every call, so the default arguments below pick up a
     * changed setting.
     */
    fun getDefaultLabelSize(): LabelSize {
        val saved = appSettingService.getBarcodeLabelSize()
        return LabelSize.fromLabel(saved)
    }
    
    fun printLabels(
        items: List<LabelItem>,
        storeName: String = appSettingService.getStoreName(),
        showPrice: Boolean = true,
        labelSize: LabelSize = getDefaultLabelSize()
    ) {
        // A missing printer only logs a message and returns, so callers get no failure signal.
        val printerName = appSettingService.getBarcodePrinterType()
        if (printerName.isNullOrBlank()) {
            println("BarcodeLabelPrinter: Barcode printer not configured")
            return
        }
        
        // An item keeps its price only when both the call and the item allow it.
        val finalItems = items.map { 
            it.copy(showPrice = showPrice && it.showPrice)
        }
        val rasterData = BarcodeLabelGenerator.generateMultiLabel(finalItems, storeName, labelSize)
        
        if (rasterData.isNotEmpty()) {
            // The raster bytes are mapped one-to-one to characters (ISO-8859-1) because the printer
            // manager accepts a string.
            val rawString = String(rasterData, Charsets.ISO_8859_1)
            printerManager.printReceipt(printerName, rawString)
        }
    }
    
    fun printLabelsFromBarang(
        kode: String,
        nama: String,
        harga: Double,
        showPrice: Boolean = true,
        labelSize: LabelSize = getDefaultLabelSize()
    ) {
        // For example, harga 0 gives an empty price and a false flag, even when showPrice is true.
        // The store name falls back to printLabels' default.
        val priceStr = if (showPrice && harga > 0) "Rp${formatInputNumber(harga)}" else ""
        printLabels(
            listOf(LabelItem(nama, kode, priceStr, showPrice && harga > 0)),
            labelSize = labelSize
        )
    }
    
    fun printLabelsFromBarangList(
        barangList: List<Triple<String, String, Double>>,
        showPrice: Boolean = true,
        storeName: String = appSettingService.getStoreName(),
        labelSize: LabelSize = getDefaultLabelSize()
    ) {
        val items = barangList.map { (kode, nama, harga) ->
            LabelItem(
                productName = nama,
                barcodeCode = kode,
                price = if (showPrice && harga > 0) "Rp${formatInputNumber(harga)}" else "",
                showPrice = showPrice && harga > 0
            )
        }
        printLabels(items, storeName, labelSize = labelSize)
    }
    
    /** Pesan kegagalan cetak terakhir; null bila cetakan terakhir terkirim. */
    var lastError: String? = null
        private set

    /**
     * Cetak label barcode [items] (tiap barang [BarcodePrintItem.qty] label) berukuran [spec] ke
     * printer barcode setelan. Nama printer yang berupa path berkas (diawali "/" atau "file:") menulis
     * label ke PDF di sana — bila path itu folder, ke `<folder>/label-<waktu>.pdf`; nama lain dikirim
     * ke printer sistem (mis. antrean CUPS PDF) sebagai gambar. Kembali jumlah label yang terkirim.
     */
    fun printBarcodeItems(items: List<BarcodePrintItem>, showPrice: Boolean, spec: LabelSpec): Int {
        // This is cleared first so a message from an earlier call never outlives a later success.
        lastError = null
        val printerName = appSettingService.getBarcodePrinterType()?.trim()
        if (printerName.isNullOrBlank()) {
            lastError = "Printer barcode belum diatur"
            return 0
        }
        val storeName = appSettingService.getStoreName()
        val label = items.flatMap { item ->
            val tampilHarga = showPrice && item.harga > 0
            // Each unit gets one label, so qty 3 yields three identical labels, while a qty of
            // zero or below yields none.
            List(item.qty.coerceAtLeast(0)) {
                LabelItem(item.nama, item.kode, if (tampilHarga) "Rp${formatInputNumber(item.harga)}" else "", tampilHarga)
            }
        }
        if (label.isEmpty()) {
            lastError = "Tidak ada label untuk dicetak"
            return 0
        }
        val ukuran = spec.labelSize
        // Labels are grouped into printed rows, so with 2 columns, 5 labels become rows of 2, 2
        // and 1, which gives three images. A column count of 0 or less is treated as 1.
        val gambar = label.chunked(ukuran.columnsPerRow.coerceAtLeast(1)).map { baris ->
            if (baris.size == 1 && ukuran.columnsPerRow <= 1) {
                BarcodeLabelGenerator.renderPreviewPng(baris[0].productName, baris[0].barcodeCode, baris[0].price, storeName, ukuran)
            } else {
                BarcodeLabelGenerator.renderRowPng(baris, storeName, ukuran)
            }
        }
        return try {
            // The file: prefix is stripped, so file:/tmp/a.pdf writes to /tmp/a.pdf.
            if (printerName.startsWith("/") || printerName.startsWith("file:")) {
                val tujuan = java.io.File(printerName.removePrefix("file:"))
                val berkas = if (tujuan.isDirectory) java.io.File(tujuan, "label-${System.currentTimeMillis()}.pdf") else tujuan
                berkas.parentFile?.mkdirs()
                tulisPdf(gambar, ukuran, berkas)
            } else {
                gambar.forEach { printerManager.printBitmap(printerName, it) }
            }
            label.size
        } catch (e: Exception) {
            // Any exception returns 0 and records the message, or the exception's class name when
            // the message is null.
            lastError = e.message ?: e::class.simpleName
            0
        }
    }

    /** Satu halaman PDF seukuran baris label untuk tiap gambar [gambar]. */
    private fun tulisPdf(gambar: List<ByteArray>, ukuran: LabelSize, berkas: java.io.File) {
        // This converts millimetres to points: 72 points per inch divided by 25.4 mm per inch is
        // about 2.835, so 50 mm becomes about 141.7 points.
        val mm = 72f / 25.4f
        org.apache.pdfbox.pdmodel.PDDocument().use { doc ->
            gambar.forEach { png ->
                val lebar = ukuran.totalWidthMm * mm
                val tinggi = ukuran.heightMm * mm
                // Each page takes the full row size, and the image is stretched to fill it
                // whatever its pixel dimensions.
                val halaman = org.apache.pdfbox.pdmodel.PDPage(org.apache.pdfbox.pdmodel.common.PDRectangle(lebar, tinggi))
                doc.addPage(halaman)
                val citra = org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory.createFromImage(doc, javax.imageio.ImageIO.read(png.inputStream()))
                org.apache.pdfbox.pdmodel.PDPageContentStream(doc, halaman).use { it.drawImage(citra, 0f, 0f, lebar, tinggi) }
            }
            doc.save(berkas)
        }
    }

    /** Spesifikasi gambar label harga: ukuran label barcode setelan. */
    val priceLabelImageSpec: LabelSpec get() = LabelSpec.from(getDefaultLabelSize())

    /**
     * This is the same null-or-blank test the print methods make before printing.
     */
    fun isPrinterConfigured(): Boolean {
        return !appSettingService.getBarcodePrinterType().isNullOrBlank()
    }
}
