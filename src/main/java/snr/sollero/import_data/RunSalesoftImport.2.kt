package snr.sollero.import_data

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runSalesoftImport(
    isImporting: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    result: MutableState<snr.sollero.import_data.DataImporter.ImportResult?>,
    reader: MutableState<SqlServerReader?>,
    statusMsg: MutableState<String>,
) {
    isImporting.value = true
    errorMsg.value = null
    result.value = null
    // With no reader from a successful test, this returns without an error message, and
    // isImporting is still cleared by the finally below.
    val r = reader.value ?: return

    try {
        val imp = DataImporter()
        val res = withContext(Dispatchers.IO) {
            // Progress text is written from the IO context, as "step current/total", for example
            // "items 3/10".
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
