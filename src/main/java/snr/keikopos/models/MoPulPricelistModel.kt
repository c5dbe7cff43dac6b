package snr.keikopos.models

import snr.keikopos.db.entities.MoPulPriceListEntity

/** Baris daftar harga PPOB prabayar seperti yang dipakai pencari harga (`CariMopulPrice`). */
typealias MoPulPricelistModel = MoPulPriceListEntity
