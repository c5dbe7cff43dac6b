/*
 * Builds plain-text return notes and sends them to a printer or a file. The shared helpers choose
 * the characters per line from the paper width, align an amount to the right edge, write a
 * centered store header from the settings or the session company, and either write the text to a
 * file path or pass it to PrinterManager.printReceipt. NotaReturBeliPrinter uses the session's
 * faktur printer and 80 mm by default; NotaReturJualPrinter uses the receipt printer and its
 * configured width, falling back to 58 mm. Both print methods throw IllegalArgumentException
 * through require when no printer name is set.
 */
package snr.keikopos.hardware

import java.io.File
import snr.keikopos.data.AppSettingKeys
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDecimal
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.models.ReturJualModel

/** Satu baris nota retur pembelian. */
data class NotaReturBeliRow(
    val kodeBarang: String,
    val namaBarang: String,
    val qty: Double,
    val satuan: String,
    val harga: Double,
    val discPct: Double,
    val subtotal: Double,
    val lokasi: String?,
    val isBKP: Boolean,
)

/** Isi nota retur pembelian ke supplier; [isLain] bila total retur melebihi jumlah baris. */
data class NotaReturBeliData(
    val noTrx: String,
    val tanggal: String,
    val supplier: String?,
    val namaSupplier: String?,
    val alamatSupplier: String?,
    val teleponSupplier: String?,
    val keterangan: String?,
    val metodeBayar: String?,
    val bank: String?,
    val noFakturPotong: String?,
    val nilaiPotong: Double,
    val tipePpn: String,
    val ppnRate: Double,
    val ppnAmount: Double,
    val dpp: Double,
    val totalRetur: Double,
    val isLain: Boolean,
    val details: List<NotaReturBeliRow>,
    val kasir: String?,
)

/**
 * Paper of 80 mm or more gets 48 characters per line; anything narrower, such as 58 mm, gets 32.
 */
internal fun lebarKolom(lebarMm: Int) = if (lebarMm >= 80) 48 else 32

/**
 * The left text is cut and padded so the right text ends exactly at cpl. Example: cpl 32 and a
 * 6-character amount leave 25 characters of label, padded to 26. kanan must be shorter than cpl,
 * because a negative count passed to take throws.
 */
internal fun kiriKanan(cpl: Int, kiri: String, kanan: String) =
    kiri.take(cpl - kanan.length - 1).padEnd(cpl - kanan.length) + kanan

internal fun kopToko(cpl: Int, judul: String): String = buildString {
    // A new AppSettingService is created on each call. The store name comes from the setting
    // first, then the company name in the session, then "TOKO".
    val setelan = AppSettingService()
    val perusahaan = SessionManager.getInstance().currentPerusahaan
    // Left padding is half the leftover width; for example, "TOKO" at 32 gets 14 spaces. Text
    // longer than cpl gets no padding and is not cut.
    fun tengah(t: String) = " ".repeat(((cpl - t.length) / 2).coerceAtLeast(0)) + t
    appendLine(tengah(setelan.getItem(AppSettingKeys.STORE_NAME) ?: perusahaan?.naPer ?: "TOKO"))
    (setelan.getItem(AppSettingKeys.STORE_ADDRESS) ?: perusahaan?.alamat)?.takeIf { it.isNotBlank() }?.let { appendLine(tengah(it)) }
    appendLine(tengah(judul))
    appendLine("-".repeat(cpl))
}

/**
 * Kirim [teks] ke [printer] seperti struk penjualan: nama berupa path berkas ("/…" atau "file:…")
 * menulis ke berkas itu (folder: `<folder>/<nama>.txt`), nama lain ke printer sistem.
 */
internal fun kirimTeks(printer: String, nama: String, teks: String, printerManager: PrinterManager): File? {
    if (printer.startsWith("/") || printer.startsWith("file:")) {
        val tujuan = File(printer.removePrefix("file:"))
        // A directory target gets "<nama>.txt" inside it. Any other path is used as the file
        // itself and overwritten.
        val berkas = if (tujuan.isDirectory) File(tujuan, "$nama.txt") else tujuan
        // Missing parent folders are created so the write does not fail on a new path.
        berkas.parentFile?.mkdirs()
        berkas.writeText(teks)
        // A File is returned only for file output; printer output returns null.
        return berkas
    }
    printerManager.printReceipt(printer, teks)
    return null
}

/** Cetak nota retur pembelian ke printer faktur setelan ([SessionManager.fakturPrinterName]). */
class NotaReturBeliPrinter(private val printerManager: PrinterManager = DesktopPrinterManager()) {
    /**
     * A getter with no backing field, so the session is read on every access and a changed printer
     * setting applies without a new instance.
     */
    private val printer get() = SessionManager.getInstance().fakturPrinterName.trim()

    fun isTargetPrinterAktif(): Boolean = printer.isNotEmpty()

    fun teks(data: NotaReturBeliData, lebarMm: Int = 80): String {
        // Defaults to 80 mm, which gives 48 characters per line.
        val cpl = lebarKolom(lebarMm)
        val garis = "-".repeat(cpl)
        return buildString {
            append(kopToko(cpl, "NOTA RETUR PEMBELIAN"))
            appendLine("No      : ${data.noTrx}")
            appendLine("Tgl     : ${data.tanggal}")
            // The supplier name is shown when present, otherwise the supplier code, otherwise an
            // empty string.
            appendLine("Supplier: ${data.namaSupplier ?: data.supplier.orEmpty()}")
            data.alamatSupplier?.takeIf { it.isNotBlank() }?.let { appendLine("          $it") }
            // The label depends on the payment method: "Potong" for potong_nota, "Nota" for
            // anything else.
            data.noFakturPotong?.takeIf { it.isNotBlank() }?.let { appendLine((if (data.metodeBayar == "potong_nota") "Potong  : " else "Nota    : ") + it) }
            appendLine(garis)
            // Each item takes two lines: the name cut to cpl, then quantity × price with the
            // subtotal on the right.
            for (r in data.details) {
                appendLine(r.namaBarang.take(cpl))
                appendLine(kiriKanan(cpl, "  ${formatDecimal(r.qty, 0)} ${r.satuan} x ${formatCurrency(r.harga)}", formatCurrency(r.subtotal)))
            }
            appendLine(garis)
            // The PPN line appears only when the PPN amount is above 0.
            if (data.ppnAmount > 0) appendLine(kiriKanan(cpl, "PPN", formatCurrency(data.ppnAmount)))
            appendLine(kiriKanan(cpl, "TOTAL RETUR", formatCurrency(data.totalRetur)))
            data.keterangan?.takeIf { it.isNotBlank() }?.let { appendLine(it) }
            appendLine("Kasir: ${data.kasir.orEmpty()}")
        }
    }

    /** Cetak [data]; tanpa printer faktur di setelan: ditolak. */
    fun print(data: NotaReturBeliData): File? {
        // Throws IllegalArgumentException with this message when the faktur printer name is blank.
        require(isTargetPrinterAktif()) { "Printer dokumen belum dipilih." }
        // noTrx names the file when the target is a folder.
        return kirimTeks(printer, data.noTrx, teks(data), printerManager)
    }
}

/** Cetak nota retur penjualan ke printer struk setelan, seperti struk penjualan. */
class NotaReturJualPrinter(private val printerManager: PrinterManager = DesktopPrinterManager()) {
    fun teks(head: ReturJualHeadModel, details: List<ReturJualModel>, lebarMm: Int = 58): String {
        val cpl = lebarKolom(lebarMm)
        val garis = "-".repeat(cpl)
        return buildString {
            append(kopToko(cpl, "RETUR PENJUALAN"))
            appendLine("No   : ${head.noTrx}")
            appendLine("Tgl  : ${head.tanggal.orEmpty()}")
            appendLine("Cust : ${head.namaCustomer ?: "UMUM"}")
            head.noFakturPotong?.takeIf { it.isNotBlank() }?.let { appendLine("Nota : $it") }
            appendLine(garis)
            for (d in details) {
                // A null or 0 conversion factor becomes 1, which avoids dividing by zero on the
                // next line.
                val konv = (d.konversi ?: 1.0).takeIf { it != 0.0 } ?: 1.0
                appendLine((d.namaBarang ?: d.kodeBarang.orEmpty()).take(cpl))
                // The quantity is divided by konv and the price multiplied by it, shown in satuan2
                // when present. Example: qty 24 and konversi 12 give 2, and a price of 1,000
                // becomes 12,000.
                appendLine(kiriKanan(cpl, "  ${formatDecimal((d.qty ?: 0.0) / konv, 0)} ${d.satuan2 ?: d.satuan.orEmpty()} x ${formatCurrency((d.harga ?: 0.0) * konv)}", formatCurrency(d.subHarga ?: 0.0)))
            }
            appendLine(garis)
            appendLine(kiriKanan(cpl, "TOTAL RETUR", formatCurrency(head.totalBayar ?: 0.0)))
            // The cash refund line appears only when tunai is above 0.
            if ((head.tunai ?: 0.0) > 0) appendLine(kiriKanan(cpl, "Tunai kembali", formatCurrency(head.tunai ?: 0.0)))
            // For potong_nota the full totalBayar is shown again as a deduction from receivables.
            if (head.metodeBayar == "potong_nota") appendLine(kiriKanan(cpl, "Potong piutang", formatCurrency(head.totalBayar ?: 0.0)))
        }
    }

    /** Cetak retur [head]; tanpa printer struk di setelan: ditolak. */
    fun print(head: ReturJualHeadModel, details: List<ReturJualModel>): File? {
        val sesi = SessionManager.getInstance()
        val printer = sesi.printerName.trim()
        require(printer.isNotEmpty()) { "Printer struk belum diatur di Pengaturan." }
        // A printer width that is not a number falls back to 58 mm, which gives 32 characters per
        // line.
        return kirimTeks(printer, head.noTrx, teks(head, details, sesi.printerWidth.toIntOrNull() ?: 58), printerManager)
    }
}
