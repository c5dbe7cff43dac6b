package snr.keikopos.hardware

import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDecimal

/** Dokumen titip yang dicetak dari satu nota: nota titip (dengan nilai serah) atau surat jalan (tanpa harga). */
enum class DokumenTitip(val judul: String) {
    NOTA_TITIP("Nota Titip"),
    SURAT_JALAN("Surat Jalan"),
}

/** Satu bahan/roll yang diserahkan ke rekanan. */
data class NotaTitipRow(val kodeBahan: String, val namaBahan: String, val qty: Double, val satuan: String, val hargaSerah: Double)

/** Isi nota titip SPK [noSpk]; [catatan] dicetak di kakinya. */
data class NotaTitipData(
    val noNota: String,
    val noSpk: String,
    val tanggal: String,
    val rekanan: String,
    val alamatRekanan: String?,
    val rows: List<NotaTitipRow>,
    val catatan: String = "",
)

/** Nota titip SPK [noSpk] dari bahan yang sudah dikirim ke rekanan; SPK tak ada atau belum bernota: null. */
suspend fun loadNotaTitipData(noSpk: String): NotaTitipData? {
    val db = DatabaseHelper.database
    val spk = db.productionOrderDao().selectByNoSpk(noSpk) ?: return null
    val noNota = spk.noNota ?: return null
    val rekanan = db.rekananDao().selectAllList().firstOrNull { it.id == spk.rekananId }
    val rows = db.productionMaterialUseDao().selectByNoSpk(noSpk).filter { it.isDeleted == 0 && it.qtyDikirim > 0.0 }.map {
        NotaTitipRow(it.kodeBahan, db.barangDao().selectByKode(it.kodeBahan)?.nama ?: it.kodeBahan, it.qtyDikirim, it.satuan.orEmpty(), it.hargaSerah)
    }
    return NotaTitipData(noNota, noSpk, spk.tgl ?: spk.tanggal.orEmpty(), rekanan?.nama ?: "-", rekanan?.alamat, rows)
}

/**
 * Cetak dokumen titip seperti struk: ke [printerDipilih] (kosong: printer struk setelan, lalu printer
 * faktur). Nama berupa path berkas menulis berkas teks.
 */
class NotaTitipPrinter(
    private val printerDipilih: String = "",
    private val printerManager: PrinterManager = DesktopPrinterManager(),
) {
    private val printer: String
        get() = printerDipilih.trim().ifBlank { SessionManager.getInstance().printerName.trim() }
            .ifBlank { SessionManager.getInstance().fakturPrinterName.trim() }

    fun teks(data: NotaTitipData, dokumen: DokumenTitip, lebarMm: Int = 58): String {
        val cpl = lebarKolom(lebarMm)
        val garis = "-".repeat(cpl)
        return buildString {
            append(kopToko(cpl, dokumen.judul.uppercase()))
            appendLine("Nota   : ${data.noNota}")
            appendLine("SPK    : ${data.noSpk}")
            appendLine("Tgl    : ${data.tanggal}")
            appendLine("Rekanan: ${data.rekanan}")
            data.alamatRekanan?.takeIf { it.isNotBlank() }?.let { appendLine("         $it") }
            appendLine(garis)
            for (r in data.rows) {
                appendLine(r.namaBahan.take(cpl))
                val qty = "  ${formatDecimal(r.qty, 2)} ${r.satuan}"
                if (dokumen == DokumenTitip.NOTA_TITIP) {
                    appendLine(kiriKanan(cpl, "$qty x ${formatCurrency(r.hargaSerah)}", formatCurrency(r.qty * r.hargaSerah)))
                } else appendLine(qty)
            }
            appendLine(garis)
            if (dokumen == DokumenTitip.NOTA_TITIP) appendLine(kiriKanan(cpl, "NILAI SERAH", formatCurrency(data.rows.sumOf { it.qty * it.hargaSerah })))
            data.catatan.takeIf { it.isNotBlank() }?.let { appendLine(it) }
        }
    }

    /** Cetak [data] sebagai [dokumen]; tanpa printer terpilih: false. */
    fun print(data: NotaTitipData, dokumen: DokumenTitip): Boolean {
        if (printer.isEmpty()) return false
        kirimTeks(printer, "${dokumen.name.lowercase()}-${data.noNota}", teks(data, dokumen), printerManager)
        return true
    }
}
