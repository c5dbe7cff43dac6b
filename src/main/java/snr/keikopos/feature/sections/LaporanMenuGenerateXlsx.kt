/*
 * Converts a PaketPajak with keLaporan and writes it as xlsx sheets to a path, using a new
 * ListReportGenerator on each call.
 */
package snr.keikopos.feature.sections

import snr.keikopos.feature.laporan.generator.ListReportGenerator
import snr.keikopos.feature.laporan.pajak.PaketPajak

/**
 * p is the workbook path.
 */
internal suspend fun laporanMenuGenerateXlsx(paket: PaketPajak, p: String) {
    ListReportGenerator().generateXlsxSheets(paket.keLaporan(), p)
}

/** Menulis paket pajak ke workbook [path] (dipanggil [laporanPaketPajak]). */
internal suspend fun tulisPaketExcel(paket: PaketPajak, path: String) = laporanMenuGenerateXlsx(paket, path)
