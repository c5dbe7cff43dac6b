package snr.sollero.feature.transaksi.penggajian

/**
 * File-private tab entry: kunci identifies the tab, label is the text shown.
 */
private data class TabKaryawan(val kunci: String, val label: String)
