package snr.keikopos.feature.transaksi.penjualan

import java.io.File
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.CustomerEntity
import snr.keikopos.db.entities.JualOrderHeadEntity
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.hardware.ReceiptService
import snr.keikopos.models.JualDetailModel

/** Isi Surat Pesanan (dokumen sales order untuk pelanggan). */
data class SuratPesananData(
    val judul: String,
    val noOrder: String,
    val tanggal: String,
    val tglKirim: String?,
    val pelanggan: CustomerEntity?,
    val namaPelanggan: String,
    val kasir: String?,
    val catatan: String?,
    val items: List<JualDetailModel>,
    val beratByUkuran: Map<String, Double>,
    val tipePpn: String,
    val discount: Double,
    val ppn: Double,
    val total: Double,
)

/** Tipe PPN toko dari setelan `tipe_ppn` (EXCLUDED bila belum diatur). */
fun tipePpnAktif(): String = AppSettingService().getItem("tipe_ppn") ?: "EXCLUDED"

fun JualOrderHeadEntity.toSuratPesananData(
    items: List<JualDetailModel>,
    judul: String,
    beratByUkuran: Map<String, Double>,
    pelanggan: CustomerEntity?,
    kasir: String?,
    tipePpn: String,
): SuratPesananData = SuratPesananData(
    judul = judul, noOrder = noOrder, tanggal = tanggal, tglKirim = tglKirim, pelanggan = pelanggan,
    namaPelanggan = pelanggan?.nama ?: namaCustomer ?: "UMUM", kasir = kasir, catatan = catatan,
    items = items, beratByUkuran = beratByUkuran, tipePpn = tipePpn, discount = discount, ppn = ppn, total = total,
)

/** Teks Surat Pesanan: kepala, pelanggan, baris (qty satuan, harga, subtotal, berat), total. */
fun SuratPesananData.teks(): String = buildString {
    val garis = "-".repeat(64)
    appendLine(judul)
    appendLine("No. SO   : $noOrder")
    appendLine("Tanggal  : ${tanggal.take(10)}   Kirim: ${tglKirim ?: "-"}")
    appendLine("Kepada   : ${pelanggan?.kode?.let { "$it - " }.orEmpty()}$namaPelanggan")
    pelanggan?.alamat?.takeIf { it.isNotBlank() }?.let { appendLine("Alamat   : $it") }
    pelanggan?.cpTelp?.takeIf { it.isNotBlank() }?.let { appendLine("Telp     : $it") }
    appendLine(garis)
    var berat = 0.0
    items.forEachIndexed { i, d ->
        val konv = (d.konversi ?: 1.0).takeIf { it != 0.0 } ?: 1.0
        val qty = d.qty ?: 0.0
        berat += qty * (beratByUkuran[d.kodeBarang.orEmpty()] ?: 0.0)
        appendLine("${i + 1}. ${d.namaBarang ?: d.kodeBarang.orEmpty()}")
        appendLine("   ${formatThousandSeparator(qty / konv)} ${d.satuan.orEmpty()} x ${formatCurrency(d.harga ?: 0.0)} = ${formatCurrency(d.subTotal ?: 0.0)}")
    }
    appendLine(garis)
    if (berat > 0.0) appendLine("Berat    : ${formatThousandSeparator(berat)} kg")
    if (discount > 0.0) appendLine("Diskon   : ${formatCurrency(discount)}")
    if (ppn > 0.0) appendLine("PPN ($tipePpn): ${formatCurrency(ppn)}")
    appendLine("TOTAL    : ${formatCurrency(total)}")
    catatan?.takeIf { it.isNotBlank() }?.let { appendLine("Catatan  : $it") }
    appendLine("Kasir    : ${kasir.orEmpty()}")
}

/**
 * Cetak Surat Pesanan ke printer faktur setelan (printer struk bila kosong): folder/berkas dapat
 * `<noOrder>.txt`, selain itu antrean printer sistem. Tanpa printer: gagal.
 */
fun cetakSuratPesanan(data: SuratPesananData): Result<File?> = runCatching {
    val sesi = SessionManager.getInstance()
    val printer = sesi.fakturPrinterName.trim().ifEmpty { sesi.printerName.trim() }
    require(printer.isNotEmpty()) { "Printer faktur belum diatur di Pengaturan." }
    ReceiptService().cetakTeks(printer, data.noOrder, data.teks())
}
