/*
 * Both functions run a Salesoft import from Compose state. The first imports the chosen sections
 * and period through importSalesoftLap and turns the returned report into a text summary. The
 * second runs DataImporter.runAll and stores its raw result. Both clear earlier errors and
 * results, check their preconditions, run the import on Dispatchers.IO, and reset isImporting in
 * finally. They depend on a reader left in reader.value by a successful connection test.
 */
package snr.keikopos.import_data

import androidx.compose.runtime.MutableState
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Menjalankan impor Salesoft sesuai cakupan dan periode yang dipilih,
 * lalu menyimpan ringkasan hasilnya ke [hasilPilihan].
 */
internal suspend fun runSalesoftImport(
    isImporting: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    hasilPilihan: MutableState<String?>,
    reader: MutableState<SqlServerReader?>,
    cakupan: MutableState<Set<BagianImport>>,
    database: MutableState<String>,
    periodeDari: MutableState<String>,
    periodeSampai: MutableState<String>,
    statusMsg: MutableState<String>,
) {
    // Error and summary are cleared before any check, so an early exit or a failure never leaves a
    // stale summary on screen.
    isImporting.value = true
    errorMsg.value = null
    hasilPilihan.value = null

    val r = reader.value
    if (r == null) {
        errorMsg.value = "Sambungkan dulu ke database."
        isImporting.value = false
        return
    }
    // An empty cakupan set is rejected before any database work starts.
    if (cakupan.value.isEmpty()) {
        errorMsg.value = "Pilih minimal satu cakupan data."
        isImporting.value = false
        return
    }

    // The database name becomes the prefix. For example, " nonbkp " is trimmed and uppercased to
    // "NONBKP" and mapped to "NB", while "abc" becomes "ABC" and is used as the prefix as it is.
    try {
        // database "NONBKP" memakai prefix "NB"
        val prefix = database.value.trim().uppercase(Locale.ROOT).let { if (it == "NONBKP") "NB" else it }
        val opsi = ImportOpsi(cakupan.value, periodeDari.value.trim(), periodeSampai.value.trim())
        // This suspends until the import on Dispatchers.IO returns its Laporan.
        val lap = withContext(Dispatchers.IO) {
            importSalesoftLap(r, prefix, opsi, statusMsg) // jalankan di thread IO
        }
        // A null master or history section prints "(tidak dipilih)" in place of its counts. The
        // user, hak akses and perusahaan counts are always printed.
        val ringkas = buildString {
            append("Master: ")
            val m = lap.master
            append(if (m != null) "barang ${m.barang}, harga ${m.barangHargaCustomer}, customer ${m.customer}, supplier ${m.supplier}, stok ${m.stock}" else "(tidak dipilih)")
            append("\nHistory: ")
            val h = lap.history
            append(if (h != null) "${h.jualHead} nota jual / ${h.jualDetail} baris, ${h.beliHead} nota beli, ${h.bayarPiutang} pelunasan, ${h.bayarHutang} pembayaran, ${h.fakturLamaJual} faktur lama piutang, stok dihitung ulang ${h.stokDihitungUlang}" else "(tidak dipilih)")
            append("\nUser internal: ${lap.users} baris")
            append("\nHak akses: ${lap.hakAkses} level")
            append("\nPerusahaan: ${lap.perusahaan} baris")
        }
        hasilPilihan.value = ringkas
        statusMsg.value = "IMPORT SELESAI!"
    } catch (t: Throwable) {
        println("[Salesoft Import] impor terpilih gagal: ${t.message}")
        t.printStackTrace(System.out)
        errorMsg.value = "Impor gagal:\n${formatUiException(t)}"
        statusMsg.value = ""
    } finally {
        isImporting.value = false
    }
}

/**
 * This overload has no scope, period or prefix, so there is no cakupan check. It stores the
 * DataImporter.ImportResult itself rather than a text summary.
 */
internal suspend fun runSalesoftImport(
    isImporting: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    result: MutableState<DataImporter.ImportResult?>,
    reader: MutableState<SqlServerReader?>,
    statusMsg: MutableState<String>,
) {
    isImporting.value = true
    errorMsg.value = null
    result.value = null
    // With no reader from a successful test, this shows an error message and clears
    // isImporting before returning.
    val r = reader.value
    if (r == null) {
        errorMsg.value = "Sambungkan dulu ke database."
        isImporting.value = false
        return
    }

    try {
        val imp = DataImporter()
        val res = withContext(Dispatchers.IO) {
            // Progress is written in the same "step current/total" format as the selective import.
            imp.runAll(r) { p -> statusMsg.value = "${p.step} ${p.current}/${p.total}" }
        }
        result.value = res
        statusMsg.value = "IMPORT SELESAI!"
    } catch (t: Throwable) {
        println("[Salesoft Import] UI import failed: ${t.message}")
        t.printStackTrace(System.out)
        errorMsg.value = "Import gagal:\n${formatUiException(t)}"
        statusMsg.value = ""
    } finally {
        isImporting.value = false
    }
}
