/*
 * Builds the sales-order document ("Surat Pesanan") from an order head and its lines. It renders
 * that document as plain text, then either prints it or writes it to an HTML preview. Every path
 * runs through toSuratPesananData, which fills a SuratPesananData, and then through teks(), which
 * renders it. The saved-order path (cetakSuratPesananSo) takes its tax type from the tipe_ppn
 * setting. The screen paths use suratPesananLayar, which assembles an unsaved head from the view
 * model state and saves nothing. Print results come back as a Result and are shown to the user as
 * toasts through notify.
 */
package snr.keikopos.feature.transaksi.penjualan

import java.io.File
import kotlinx.coroutines.launch
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.CustomerEntity
import snr.keikopos.db.entities.JualOrderHeadEntity
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.db.dao.pelangganDokumen
import snr.keikopos.db.dao.petaBeratSatuan
import snr.keikopos.util.DateTimeUtils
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

/**
 * The customer name falls back in three steps: the customer record's name, then the order's own
 * namaCustomer, then "UMUM". For example, a walk-in order with neither prints "UMUM".
 */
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
    // This 64-dash line is drawn both above and below the item block.
    val garis = "-".repeat(64)
    appendLine(judul)
    appendLine("No. SO   : $noOrder")
    // Only the first ten characters of tanggal are printed. A missing delivery date prints "-".
    appendLine("Tanggal  : ${tanggal.take(10)}   Kirim: ${tglKirim ?: "-"}")
    // The customer code is printed as a "code - " prefix only when the customer record has one.
    appendLine("Kepada   : ${pelanggan?.kode?.let { "$it - " }.orEmpty()}$namaPelanggan")
    // The address line and the phone line below are each skipped when the value is null or blank.
    pelanggan?.alamat?.takeIf { it.isNotBlank() }?.let { appendLine("Alamat   : $it") }
    pelanggan?.cpTelp?.takeIf { it.isNotBlank() }?.let { appendLine("Telp     : $it") }
    appendLine(garis)
    // Total weight is accumulated across the lines and printed only if it ends up above zero.
    var berat = 0.0
    items.forEachIndexed { i, d ->
        val konv = (d.konversi ?: 1.0).takeIf { it != 0.0 } ?: 1.0
        val qty = d.qty ?: 0.0
        // Weight uses the raw qty times the per-item weight from beratByUkuran, keyed by item
        // code. For example, qty 24 with weight 0.5 adds 12 kg. Codes missing from the map add
        // nothing.
        berat += qty * (beratByUkuran[d.kodeBarang.orEmpty()] ?: 0.0)
        appendLine("${i + 1}. ${d.namaBarang ?: d.kodeBarang.orEmpty()}")
        // The printed quantity is qty divided by konv. For example, qty 24 with konversi 12 prints
        // 2 of that unit. Price and subtotal are printed as stored and are not recomputed.
        appendLine("   ${formatThousandSeparator(qty / konv)} ${d.satuan.orEmpty()} x ${formatCurrency(d.harga ?: 0.0)} = ${formatCurrency(d.subTotal ?: 0.0)}")
    }
    appendLine(garis)
    // Weight, discount and PPN lines appear only when their value is above zero. TOTAL is always
    // printed.
    if (berat > 0.0) appendLine("Berat    : ${formatThousandSeparator(berat)} kg")
    if (discount > 0.0) appendLine("Diskon   : ${formatCurrency(discount)}")
    if (ppn > 0.0) appendLine("PPN ($tipePpn): ${formatCurrency(ppn)}")
    appendLine("TOTAL    : ${formatCurrency(total)}")
    catatan?.takeIf { it.isNotBlank() }?.let { appendLine("Catatan  : $it") }
    // A null cashier prints an empty name after the label.
    appendLine("Kasir    : ${kasir.orEmpty()}")
}

/**
 * Cetak Surat Pesanan ke printer faktur setelan (printer struk bila kosong): folder/berkas dapat
 * `<noOrder>.txt`, selain itu antrean printer sistem. Tanpa printer: gagal.
 */
fun cetakSuratPesanan(data: SuratPesananData): Result<File?> = runCatching {
    // The invoice printer name is trimmed and used first. The receipt printer is the fallback when
    // it is blank.
    val sesi = SessionManager.getInstance()
    val printer = sesi.fakturPrinterName.trim().ifEmpty { sesi.printerName.trim() }
    // When both printer names are blank, require throws. runCatching turns that into a failure
    // carrying this message.
    require(printer.isNotEmpty()) { "Printer faktur belum diatur di Pengaturan." }
    ReceiptService().cetakTeks(printer, data.noOrder, data.teks())
}

/** Cetak Surat Pesanan order [head] yang baru disimpan dengan baris [items]; hasilnya jadi toast. */
internal suspend fun PenjualanViewModel.cetakSuratPesananSo(head: JualOrderHeadEntity, items: List<JualDetailModel>) {
    // The title is fixed, and the customer record is looked up by the order's customer code. The
    // tax type is read from the tipe_ppn setting, not from the screen.
    val data = head.toSuratPesananData(items, "SURAT PESANAN", petaBeratSatuan(), pelangganDokumen(head.customer), sessionManager.userName, tipePpnAktif())
    // A failure without a message falls back to a generic text.
    cetakSuratPesanan(data).fold(
        onSuccess = { notify("Surat Pesanan ${head.noOrder} dikirim ke printer", ToastLevel.Success) },
        onFailure = { notify(it.message ?: "Gagal mencetak Surat Pesanan", ToastLevel.Danger) },
    )
}

/** Surat Pesanan dari isi layar Sales Order (belum disimpan). */
private suspend fun suratPesananLayar(viewModel: PenjualanViewModel): SuratPesananData {
    // Builds a head that exists only in memory: its id is empty and its date is the current time.
    // Blank fields become null, so teks() omits their lines.
    val s = viewModel.state
    val head = JualOrderHeadEntity(
        id = "", noOrder = s.noTrx, tanggal = DateTimeUtils.currentDateTimeString, tglKirim = s.soTglKirim.ifBlank { null },
        customer = s.customerKode.ifBlank { null }, namaCustomer = s.customerNama, catatan = s.soCatatan.ifBlank { null },
        subTotal = s.subTotal, discount = s.discAkhir, ppn = s.ppnTerpisah.ppn, total = s.grandTotal,
    )
    // The tax type here comes from the screen state, not from tipePpnAktif().
    return head.toSuratPesananData(s.cartItems, "SURAT PESANAN", petaBeratSatuan(), pelangganDokumen(head.customer), viewModel.sessionManager.userName, s.tipePpn)
}

/** Cetak Surat Pesanan dari isi layar tanpa menyimpan order. */
fun cetakSuratPesananDariLayar(viewModel: PenjualanViewModel) {
    // Runs in the view model scope and prints without saving the order.
    viewModel.scope.launch {
        val data = suratPesananLayar(viewModel)
        cetakSuratPesanan(data).fold(
            onSuccess = { viewModel.notify("Surat Pesanan ${data.noOrder} dikirim ke printer", ToastLevel.Success) },
            onFailure = { viewModel.notify(it.message ?: "Gagal mencetak Surat Pesanan", ToastLevel.Danger) },
        )
    }
}

/** Pratinjau Surat Pesanan dari isi layar sebagai berkas HTML di peramban. */
fun previewSuratPesananHtml(viewModel: PenjualanViewModel) {
    viewModel.scope.launch {
        val data = suratPesananLayar(viewModel)
        // Escapes &, < and > so the text shows literally inside the pre block. The & must be
        // replaced first, or the entities produced by the later replacements would be escaped a
        // second time.
        val teks = data.teks().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        // The file goes in the system temp directory and is named after the order number.
        // Previewing the same order again overwrites it.
        val berkas = File(System.getProperty("java.io.tmpdir"), "surat-pesanan-${data.noOrder}.html")
        berkas.writeText("<html><head><meta charset=\"utf-8\"></head><body><pre>$teks</pre></body></html>")
        // If the desktop browser cannot be opened, the user is only told where the file was saved.
        runCatching { java.awt.Desktop.getDesktop().browse(berkas.toURI()) }
            .onFailure { viewModel.notify("Pratinjau tersimpan di ${berkas.path}", ToastLevel.Info) }
    }
}
