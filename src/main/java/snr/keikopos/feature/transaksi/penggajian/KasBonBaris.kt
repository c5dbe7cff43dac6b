package snr.keikopos.feature.transaksi.penggajian

import snr.keikopos.db.entities.KasBonKaryawanEntity

/** Kas bon beserta sisanya. */
data class KasBonBaris(
    val entity: KasBonKaryawanEntity,
    val sisa: Double,
)
