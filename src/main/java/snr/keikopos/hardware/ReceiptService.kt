/*
 * Builds plain-text receipts for sales, cashier recaps, recipe labels and cash counts, and sends
 * them all down one path. Each public print method reads the receipt printer name from the
 * session, rejects an empty name with require, lays out its text for the paper width, and passes
 * the printer name, a document name and the text to cetakTeks. cetakTeks either writes a file or
 * calls the injected PrinterManager, so the document name only matters when the target is a
 * folder.
 */
package snr.keikopos.hardware

import java.io.File
import snr.keikopos.data.AppSettingKeys
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDecimal
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel

/**
 * Cetak struk penjualan ke printer struk yang dinamai setelan kasir ([SessionManager.printerName]).
 * Nama yang berupa path berkas (diawali "/" atau "file:") menulis struk ke berkas itu — bila path
 * itu folder, ke `<folder>/<noTrx>.txt`; nama lain dikirim ke printer sistem (mis. antrean CUPS PDF)
 * lewat [DesktopPrinterManager].
 */
class ReceiptService(private val printerManager: PrinterManager = DesktopPrinterManager()) {

    /** Susun struk nota [head] dengan [details]; [isReprint] menandai cetak ulang. */
    fun strukJual(head: JualHeadModel, details: List<JualDetailModel>, isReprint: Boolean, lebarMm: Int = 58): String {
        // Columns per line: paper of 80 mm or wider gets 48, anything narrower gets 32, so a width
        // of 76 still prints at 32.
        val cpl = if (lebarMm >= 80) 48 else 32
        val setelan = AppSettingService()
        val perusahaan = SessionManager.getInstance().currentPerusahaan
        val garis = "-".repeat(cpl)
        // Centers by left padding only. With 32 columns, "TOKO" gets (32 - 4) / 2 = 14 spaces;
        // text wider than the line gets no padding and is not cut.
        fun tengah(t: String) = " ".repeat(((cpl - t.length) / 2).coerceAtLeast(0)) + t
        // The left text is cut to leave at least one space and padded so the right text ends in
        // the last column. With 32 columns and "12.000" on the right, the left part keeps at most
        // 25 characters and is padded to 26.
        fun kiriKanan(kiri: String, kanan: String) =
            kiri.take(cpl - kanan.length - 1).padEnd(cpl - kanan.length) + kanan
        return buildString {
            // Each store line prefers the app setting, then the current company. A setting that is
            // blank rather than null is not replaced by the company value, so its address or phone
            // line is simply left out.
            appendLine(tengah(setelan.getItem(AppSettingKeys.STORE_NAME) ?: perusahaan?.naPer ?: "TOKO"))
            (setelan.getItem(AppSettingKeys.STORE_ADDRESS) ?: perusahaan?.alamat)?.takeIf { it.isNotBlank() }?.let { appendLine(tengah(it)) }
            (setelan.getItem(AppSettingKeys.STORE_PHONE) ?: perusahaan?.tlp)?.takeIf { it.isNotBlank() }?.let { appendLine(tengah("Telp $it")) }
            if (isReprint) appendLine(tengah("** CETAK ULANG **"))
            appendLine(garis)
            appendLine("No   : ${head.noTrx}")
            appendLine("Tgl  : ${head.tanggal}")
            appendLine("Kasir: ${head.userId.orEmpty()}")
            appendLine("Cust : ${head.namaCustomer ?: "UMUM"}")
            appendLine(garis)
            for (d in details) {
                val konv = d.konversi ?: 1.0
                appendLine((d.namaBarang ?: d.kodeBarang.orEmpty()).take(cpl))
                // The quantity is divided by the conversion to show it in the selling unit, and a
                // conversion of zero counts as one to avoid dividing by zero. For example, qty 24
                // with konversi 12 prints 2.
                val qty = (d.qty ?: 0.0) / (if (konv == 0.0) 1.0 else konv)
                // The price per base unit times the conversion gives the printed unit price, so
                // harga 1.000 with konversi 12 prints 12.000. The right column shows the stored
                // subtotal rather than a recomputed one.
                appendLine(kiriKanan("  ${formatDecimal(qty, 0)} ${d.satuan.orEmpty()} x ${formatCurrency((d.harga ?: 0.0) * konv)}", formatCurrency(d.subTotal ?: 0.0)))
            }
            appendLine(garis)
            appendLine(kiriKanan("Subtotal", formatCurrency(head.subTotal)))
            if (head.discAkhir > 0) appendLine(kiriKanan("Disc", "-" + formatCurrency(head.discAkhir)))
            if (head.ppn > 0) appendLine(kiriKanan("PPN", formatCurrency(head.ppn)))
            appendLine(kiriKanan("TOTAL", formatCurrency(head.total)))
            // Cash is the amount paid minus the non-cash part: bayar 50.000 with nonTunai 20.000
            // prints Tunai 30.000. This line and the discount, tax, change and debt lines print
            // only when their value is positive.
            if (head.bayar - head.nonTunai > 0) appendLine(kiriKanan("Tunai", formatCurrency(head.bayar - head.nonTunai)))
            if (head.nonTunai > 0) appendLine(kiriKanan("Non Tunai", formatCurrency(head.nonTunai)))
            if (head.kembali > 0) appendLine(kiriKanan("Kembali", formatCurrency(head.kembali)))
            if (head.sisa > 0) appendLine(kiriKanan("Sisa (Piutang)", formatCurrency(head.sisa)))
            appendLine(garis)
            appendLine(tengah(setelan.getItem(AppSettingKeys.PROMO_TEXT) ?: "Terima kasih"))
        }
    }

    /**
     * Cetak struk nota ke printer struk setelan. Mengembalikan berkas tujuan bila printer berupa
     * berkas, atau null bila dikirim ke printer sistem. Tanpa printer di setelan: ditolak.
     */
    fun cetakJual(head: JualHeadModel, details: List<JualDetailModel>, isReprint: Boolean = false): File? {
        val sesi = SessionManager.getInstance()
        val printer = sesi.printerName.trim()
        require(printer.isNotEmpty()) { "Printer struk belum diatur di Pengaturan." }
        // A width setting that is not a number falls back to 58 mm, which gives 32 columns.
        val teks = strukJual(head, details, isReprint, sesi.printerWidth.toIntOrNull() ?: 58)
        return cetakTeks(printer, head.noTrx, teks)
    }

    /** Cetak rekap kasir [idRekap] ([teks]) ke printer struk setelan, seperti [cetakJual]. */
    fun cetakRekapKasir(idRekap: String, teks: String): File? {
        val printer = SessionManager.getInstance().printerName.trim()
        require(printer.isNotEmpty()) { "Printer struk belum diatur di Pengaturan." }
        return cetakTeks(printer, "rekap-$idRekap", teks)
    }

    /** Cetak etiket resep [noResep] ([teks]) ke printer struk setelan, seperti [cetakJual]. */
    fun cetakEtiket(noResep: String, teks: String): File? {
        val printer = SessionManager.getInstance().printerName.trim()
        require(printer.isNotEmpty()) { "Printer struk belum diatur di Pengaturan." }
        return cetakTeks(printer, "etiket-$noResep", teks)
    }

    /**
     * Cetak hasil Hitung Kas kasir [userId] ([userName]): baris pecahan (label, jumlah lembar, nilai)
     * yang diisi dan [grandTotal], ke printer struk setelan seperti [cetakJual].
     */
    fun printHitungKas(userId: String, userName: String, denominations: List<Triple<String, String, String>>, grandTotal: String): File? {
        val sesi = SessionManager.getInstance()
        val printer = sesi.printerName.trim()
        require(printer.isNotEmpty()) { "Printer struk belum diatur di Pengaturan." }
        val cpl = if ((sesi.printerWidth.toIntOrNull() ?: 58) >= 80) 48 else 32
        val garis = "-".repeat(cpl)
        fun kiriKanan(kiri: String, kanan: String) =
            kiri.take(cpl - kanan.length - 1).padEnd(cpl - kanan.length) + kanan
        // Local time without fractions of a second, with a space between the date and the time.
        // When the seconds are zero, the ISO text drops them and shows only hours and minutes.
        val waktu = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ')
        val teks = buildString {
            appendLine(" ".repeat(((cpl - 10) / 2).coerceAtLeast(0)) + "HITUNG KAS")
            appendLine(garis)
            appendLine("Tgl  : $waktu")
            appendLine("Kasir: $userId - $userName")
            appendLine(garis)
            for ((label, jumlah, nilai) in denominations) {
                // Denominations with a blank count are skipped, so only the rows that were filled
                // in are printed.
                if (jumlah.isBlank()) continue
                appendLine(kiriKanan("$label x $jumlah", nilai))
            }
            appendLine(garis)
            appendLine(kiriKanan("TOTAL", grandTotal))
        }
        // Only the date part of waktu goes into the document name. In a folder, every count by the
        // same cashier on the same day lands in one file, and the latest count replaces the
        // earlier one.
        return cetakTeks(printer, "hitungkas-$userId-${waktu.take(10)}", teks)
    }

    internal fun cetakTeks(printer: String, nama: String, teks: String): File? {
        // Only names that start with "/" or "file:" count as files. The "file:" prefix is
        // stripped, so "file:/tmp/struk" and "/tmp/struk" name the same path. An existing folder
        // receives "<nama>.txt"; any other path is written over as the file itself.
        if (printer.startsWith("/") || printer.startsWith("file:")) {
            val tujuan = File(printer.removePrefix("file:"))
            val berkas = if (tujuan.isDirectory) File(tujuan, "$nama.txt") else tujuan
            berkas.parentFile?.mkdirs()
            berkas.writeText(teks)
            return berkas
        }
        // Any other name goes to the system printer through printerManager, and returning null
        // tells callers that nothing was written to disk.
        printerManager.printReceipt(printer, teks)
        return null
    }
}
