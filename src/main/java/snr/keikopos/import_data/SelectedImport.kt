/*
 * Runs the importer matching the selected tab on the IO dispatcher and returns its result text.
 */
package snr.keikopos.import_data

import androidx.compose.runtime.MutableIntState
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ===== RUN IMPORT YANG DIPILIH SAJA =====
suspend fun runSelectedImport(file: File, selectedTab: MutableIntState): String =
    withContext(Dispatchers.IO) {
        // Tab 0 calls importBarang, 1 calls importCustomer and 2 calls importSupplier; any other
        // index imports nothing and returns an empty string.
        val result =  when (selectedTab.intValue) {
                0 ->    ExcelImporter.importBarang(file)
                1 ->    ExcelImporter.importCustomer(file)
                2 ->    ExcelImporter.importSupplier(file)
                else -> ""
        }

        result
    }
