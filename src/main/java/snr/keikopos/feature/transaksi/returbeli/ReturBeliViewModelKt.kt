package snr.keikopos.feature.transaksi.returbeli

/**
 * Rentang bulan untuk nota asal.
 */
private const val BULAN_NOTA_ASAL = 24
