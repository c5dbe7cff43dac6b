package snr.keikopos.feature.transaksi.returjual

/**
 * Constant kept as a count of months, 24 here; no use of it appears in this file.
 */
private const val BULAN_NOTA_ASAL = 24
