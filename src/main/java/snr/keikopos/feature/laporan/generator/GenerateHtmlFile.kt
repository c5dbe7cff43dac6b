package snr.keikopos.feature.laporan.generator

import java.io.File

/** Tulis laporan daftar [data] sebagai HTML (dengan data perusahaan) ke [outputPath]. */
internal fun generateHtmlFile(data: ListReportData, outputPath: String) {
    File(outputPath).writeText(ListReportGenerator().buildHtmlString(data))
}
