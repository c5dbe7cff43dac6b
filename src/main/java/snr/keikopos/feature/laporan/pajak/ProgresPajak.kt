package snr.keikopos.feature.laporan.pajak

/** Kemajuan pembuatan paket pajak: tahap [tahap] dari [total], sedang mengerjakan [label]. */
data class ProgresPajak(val label: String, val tahap: Int, val total: Int)
