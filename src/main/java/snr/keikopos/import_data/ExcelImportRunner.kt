/*
 * Runs one import while keeping Compose state in step: it sets the busy flag, clears old messages,
 * imports the selected file by tab, and stores either the result or an error. The finally block
 * clears the busy flag on both outcomes.
 */
package snr.keikopos.import_data

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File

suspend fun runExcelImport(
    isImporting: MutableState<Boolean>,
    errorMsg   : MutableState<String?>,
    resultMsg  : MutableState<String?>,
    selectedFile: MutableState<File?>,
    selectedTab: MutableIntState,
    statusMsg  : MutableState<String?>
){
    isImporting.value = true
    errorMsg.value = null
    resultMsg.value = null
    try {
        // When no file is selected, nothing is imported and the result and status stay as they
        // were.
        selectedFile.value?.let { file ->
            val res = runSelectedImport(file, selectedTab)
            resultMsg.value = res
            statusMsg.value = "IMPORT SELESAI!"
        }
    } catch (e: Exception) {
        errorMsg.value = "Import gagal: ${e.message}"
        statusMsg.value = ""
    } finally { isImporting.value = false }
}
