package snr.keikopos.hardware

import java.io.File
import snr.keikopos.data.AppSettingService
import snr.keikopos.global.formatInputNumber

/**
 * Label harga teks ESC/POS ke printer barcode setelan: nama toko, nama barang, harga besar dan
 * kode barang per label, dipotong antar label. Printer sistem (mis. antrean PDF CUPS) menerima
 * lewat [printerManager]; path (`/…` atau `file:…`) ditulis sebagai berkas teks,
 * `<folder>/label-harga-<waktu>.txt` untuk folder.
 */
class PriceLabelPrinter(private val appSetting: AppSettingService) {
    var lastError: String? = null
        private set

    fun cetak(items: List<PriceLabelItem>): Boolean {
        lastError = null
        val printerName = appSetting.getBarcodePrinterType()?.trim()
        if (printerName.isNullOrEmpty()) {
            lastError = "Printer barcode belum diatur"
            return false
        }
        if (items.isEmpty()) {
            lastError = "Tidak ada label untuk dicetak"
            return false
        }
        val esc = 0x1B.toChar()
        val gs = 0x1D.toChar()
        val toko = appSetting.getStoreName()
        val data = buildString {
            append("$esc@")
            items.forEach { item ->
                append("${esc}a\u0001")
                if (toko.isNotBlank()) append(toko).append('\n')
                append("${esc}E\u0001").append(item.nama).append("${esc}E\u0000\n")
                append("$gs!\u0011").append("Rp").append(formatInputNumber(item.harga)).append("$gs!\u0000\n")
                append(item.kode).append("\n\n\n")
                append("${gs}V\u0001")
            }
        }
        return try {
            if (printerName.startsWith("/") || printerName.startsWith("file:")) {
                val tujuan = File(printerName.removePrefix("file:"))
                val berkas = if (tujuan.isDirectory) File(tujuan, "label-harga-${System.currentTimeMillis()}.txt") else tujuan
                berkas.parentFile?.mkdirs()
                berkas.writeText(data)
            } else {
                printerManager.printReceipt(printerName, data)
            }
            true
        } catch (e: Exception) {
            lastError = e.message ?: e::class.simpleName
            false
        }
    }
}
