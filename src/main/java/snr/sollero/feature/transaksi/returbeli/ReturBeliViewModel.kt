package snr.sollero.feature.transaksi.returbeli

/** Retur beli pohon ini memakai view model retur beli keikopos. */
typealias ReturBeliViewModel = snr.keikopos.feature.transaksi.returbeli.ReturBeliViewModel
