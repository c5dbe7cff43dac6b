package snr.keikopos.feature.transaksi.penjualan

/**
 * Jenis alur pra-beli.
 */
enum class JenisPraBeli { PLN, OVO, GAME, TIDAK_PERLU }
