/*
 * Sorts kas bon entities by their tanggal string, oldest first; a null tanggal becomes empty and
 * sorts first.
 */
package snr.keikopos.feature.transaksi.penggajian

import snr.keikopos.db.entities.KasBonKaryawanEntity

/**
 * Urut tanggal kas bon: terlama → terbaru.
 */
internal class KasBonKaryawanTanggalComparator : Comparator<KasBonKaryawanEntity> {
    override fun compare(a: KasBonKaryawanEntity, b: KasBonKaryawanEntity): Int =
        compareValues(a.tanggal ?: "", b.tanggal ?: "")
}
