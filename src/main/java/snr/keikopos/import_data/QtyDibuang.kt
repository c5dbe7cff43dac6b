package snr.keikopos.import_data

/** Baris qty yang ditolak filter sanity (qty null/tak hingga/melebihi batas). */
data class QtyDibuang(val kode: String, val noTrx: String, val idx: Int, val qty: Double)
