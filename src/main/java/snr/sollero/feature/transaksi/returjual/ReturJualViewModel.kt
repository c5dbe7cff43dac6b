package snr.sollero.feature.transaksi.returjual

/** Retur jual pohon ini memakai view model retur jual keikopos. */
typealias ReturJualViewModel = snr.keikopos.feature.transaksi.returjual.ReturJualViewModel
