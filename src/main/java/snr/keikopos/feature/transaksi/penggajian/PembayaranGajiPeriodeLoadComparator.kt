/*
 * Orders GajiHeadEntity records by periode in ascending natural order; records with equal periode
 * compare as zero.
 */
package snr.keikopos.feature.transaksi.penggajian

import snr.keikopos.db.entities.GajiHeadEntity

/**
 * Urut periode (LOAD): ascending by periode.
 */
internal class PembayaranGajiPeriodeLoadComparator : Comparator<GajiHeadEntity> {
    override fun compare(a: GajiHeadEntity, b: GajiHeadEntity): Int =
        compareValues(a.periode, b.periode)
}
