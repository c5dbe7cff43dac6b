package snr.keikopos.feature.tools

import java.io.File
import snr.keikopos.import_data.ExcelImporter

/**
 * Impor pelanggan dan pemasok langsung dari file Excel di path yang diberikan.
 */
fun importCustomerFromExcel(filePath: String): String = ExcelImporter.importCustomer(File(filePath))

/**
 * The path is wrapped in a File without checks; the importer's returned string is passed straight
 * back.
 */
suspend fun importSupplierFromExcel(filePath: String): String = ExcelImporter.importSupplier(File(filePath))
