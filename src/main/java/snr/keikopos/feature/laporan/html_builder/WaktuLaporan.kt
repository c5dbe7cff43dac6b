package snr.keikopos.feature.laporan.html_builder

/** Tahun berjalan, untuk kaki laporan. */
expect fun getCurrentYear(): Int

/** Tanggal dan jam cetak laporan. */
expect fun getCurrentDateTime(): String
