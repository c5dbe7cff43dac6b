package snr.keikopos.hardware

import snr.keikopos.data.AppSettingService
import snr.keikopos.global.formatInputNumber

class BarcodeLabelPrinter(
    private val appSettingService: AppSettingService = AppSettingService(),
    private val printerManager: PrinterManager = getPrinterManager()
) {
    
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
        val printerName = appSettingService.getBarcodePrinterType()
        // Without a configured printer nothing is generated or sent; the call returns silently.
        if (printerName.isNullOrBlank()) {
            println("BarcodeLabelPrinter: Barcode printer not configured")
            return
        }
        
        // An item keeps its price only when both the call and the item allow it; showPrice=false
        // hides prices on every label.
        val finalItems = items.map { 
            it.copy(showPrice = showPrice && it.showPrice)
        }
        val rasterData = BarcodeLabelGenerator.generateMultiLabel(finalItems, storeName, labelSize)
        
        if (rasterData.isNotEmpty()) {
            // The raster bytes are decoded to text because the printer manager accepts a string.
            val rawString = rasterData.decodeToString()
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
        // A zero or negative price prints no price line even when showPrice is true.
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
                name = nama,
                barcode = kode,
                price = if (showPrice && harga > 0) "Rp${formatInputNumber(harga)}" else "",
                showPrice = showPrice && harga > 0
            )
        }
        // Passed by name because the third positional parameter is showPrice, which is already
        // applied per item.
        printLabels(items, storeName, labelSize = labelSize)
    }
    
    fun isPrinterConfigured(): Boolean {
        return !appSettingService.getBarcodePrinterType().isNullOrBlank()
    }
}
