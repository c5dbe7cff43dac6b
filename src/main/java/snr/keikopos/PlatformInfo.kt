package snr.keikopos

/**
 * Platform tempat program berjalan, dibaca sekali saat pertama dipakai (lihat [getPlatform]).
 */
val platform: Platform by lazy { getPlatform() }
