package snr.keikopos.feature.laporan.ppn

/** Satu transaksi ber-PPN: nomor, tanggal, customer/supplier, DPP, tarif (%) dan nilai PPN. */
data class PpnReportRow(
    val no: String,
    val tanggal: String,
    val namaPihak: String,
    val dpp: Double,
    val ppnRate: Double,
    val ppnNominal: Double,
)
