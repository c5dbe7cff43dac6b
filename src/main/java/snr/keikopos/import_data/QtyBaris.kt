package snr.keikopos.import_data

/** Satu catatan kueri histori sebelum difilter sanity-qty. */
data class QtyBaris(val noTrx: String, val idx: Int, val qty: Double?)
