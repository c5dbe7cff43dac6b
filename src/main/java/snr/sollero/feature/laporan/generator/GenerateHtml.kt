/*
 * Renders list report data to HTML after filling its shop header fields from the company record in
 * the database. Both methods read that record on the IO dispatcher; buildHtmlString returns the
 * markup, while generateHtml also writes it to a file inside the same IO context.
 */
package snr.sollero.feature.laporan.generator

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.sollero.db.DatabaseHelper
import snr.sollero.feature.laporan.html_builder.buildListReportHtml

class ListReportGenerator {

    /** Render [data] menjadi HTML, dilengkapi data perusahaan dari database. */
    suspend fun buildHtmlString(data: ListReportData): String {
        val p = withContext(Dispatchers.IO) {
            DatabaseHelper.database.perusahaanDao().getPerusahaan()
        }
        // With no company record, the report keeps whatever header values the caller set; a
        // missing address or phone becomes an empty string.
        val enriched = if (p != null) {
            data.copy(
                headerShopName    = p.naPer,
                headerShopAddress = p.alamat.orEmpty(),
                headerShopPhone   = p.tlp.orEmpty(),
            )
        } else data

        return buildListReportHtml(enriched)
    }

    /** Tulis HTML laporan ke [outputPath], dilengkapi data perusahaan dari database. */
    suspend fun generateHtml(data: ListReportData, outputPath: String) {
        withContext(Dispatchers.IO) {
            val perusahaan = DatabaseHelper.database.perusahaanDao().getPerusahaan()
            val enriched = if (perusahaan != null) {
                data.copy(
                    headerShopName    = perusahaan.naPer,
                    headerShopAddress = perusahaan.alamat.orEmpty(),
                    headerShopPhone   = perusahaan.tlp.orEmpty(),
                )
            } else data

            // writeText replaces any existing file at this path and writes UTF-8 by default.
            File(outputPath).writeText(buildListReportHtml(enriched))
        }
    }
}
