/*
 * Uses the same ascending periode ordering as PembayaranGajiPeriodeLoadComparator, so both sort a
 * given set of records identically.
 */
package snr.keikopos.feature.transaksi.penggajian

import snr.keikopos.db.entities.GajiHeadEntity

/**
 * Urut periode (SAVE): ascending by periode.
 */
internal class PembayaranGajiPeriodeSaveComparator : Comparator<GajiHeadEntity> {
    override fun compare(a: GajiHeadEntity, b: GajiHeadEntity): Int =
        compareValues(a.periode, b.periode)
}
