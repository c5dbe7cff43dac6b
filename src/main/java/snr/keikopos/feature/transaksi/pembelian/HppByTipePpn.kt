package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.shared.pajak.pisahPpn

/** HPP tanpa PPN dari [harga] beli bertipe PPN [tipePpn] (INCLUDED: PPN dikeluarkan dari harga). */
fun hitungHppByTipePpn(harga: Double, tipePpn: String?, ppnRate: Double): Double = pisahPpn(harga, tipePpn, ppnRate).dpp
